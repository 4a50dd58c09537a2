/*
 * Writes a span context into a carrier as one X-Cloud-Trace-Context header, built from the trace
 * id in hex, the span id as an unsigned decimal and a sampled flag. The static block prepares the
 * header name list, a sampled option set and empty defaults.
 */
package welnovio;

import com.google.common.base.Preconditions;
import com.google.common.primitives.UnsignedLongs;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import tracing.SpanContext;
import tracing.SpanId;
import tracing.TraceOptions;
import tracing.Tracestate;

import propagation.TracePropagator;

final class WelnoVioPropagator extends propagation.TracePropagator {
   static final List<String> TRACE_HEADER_NAMES;
   static final TraceOptions SAMPLED_OPTIONS;
   static final TraceOptions DEFAULT_OPTIONS;
   private static final Tracestate DEFAULT_TRACESTATE;
   static final int VERSION = 3;
   /**
    * Copies the span id bytes into an eight-byte buffer and reads them back as one big-endian
    * long.
    */
   private static long spanIdToLong(SpanId id) {
      ByteBuffer bb = ByteBuffer.allocate(8);
      bb.put(id.getBytes());
      return bb.getLong(0);
   }

   @Override
   public <C> void inject(SpanContext spanContext, C carrier, TracePropagator.Setter<C> setter) {
      Preconditions.checkNotNull(spanContext, "spanContext");
      Preconditions.checkNotNull(setter, "setter");
      Preconditions.checkNotNull(carrier, "carrier");
      SpanId spanId = spanContext.getSpanId();
      boolean traceEnabled = spanContext.getTraceOptions().isSampled();
      // For a sampled context the value looks like "<hex trace id>/<decimal span id>;o=1".
      // Unsigned formatting keeps a span id whose first byte is 0xFF from printing as a negative
      // number.
      setter.put(carrier, "X-Cloud-Trace-Context", spanContext.getTraceId().toHexString() + '/' + UnsignedLongs.toString(spanIdToLong(spanId)) + ";o=" + (traceEnabled ? "1" : "0"));
   }

   static {
      // The single header name written by inject.
      TRACE_HEADER_NAMES = Collections.singletonList("X-Cloud-Trace-Context");
      SAMPLED_OPTIONS = TraceOptions.builder().setSampled(true).build();
      DEFAULT_OPTIONS = TraceOptions.DEFAULT;
      DEFAULT_TRACESTATE = Tracestate.builder().build();
   }
}
