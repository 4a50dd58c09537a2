/*
 * Builds the error-code table from an XML resource and matches reported errors against it. load
 * walks the parser once and turns each error start tag into a bean with its action, and matches
 * compares an X8ErrorCodeInfo's group and code with a bean's. After loading, the action's speaking
 * and vibrating flags are the only state its setters change.
 */
package com.briritor.x8sdk.entity;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The error-code table's entries (res/xml/x8_error_code.xml): an error's group and code and its
 * alert action. Each ActionBean is one alert action: its severity (2 serious), the string ids of
 * its text and speech, whether it vibrates, its inhibition in seconds, and whether it is speaking
 * or vibrating now.
 */
public class ErrorCodeBean {

    private int group;
    private int code;
    private ActionBean action;

    /**
     * Only group and code are compared and the info's bitFlag is ignored, so a bit-index code and
     * a plain code with the same numbers match the same entry.
     */
    public boolean matches(X8ErrorCodeInfo info) {
        return group == info.getGroup() && code == info.getCode();
    }

    public ActionBean getAction() {
        return action;
    }

    /**
     * Entries come back in document order. On any parse or read failure the stack trace is printed
     * and the entries read so far are returned, which may be none.
     */
    public static List<ErrorCodeBean> load(Context context, int xmlId) {
        List<ErrorCodeBean> table = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "error".equals(parser.getName())) {
                    ErrorCodeBean bean = new ErrorCodeBean();
                    // A missing attribute falls back to 0, or to false for vibrate, so an error
                    // tag with no group or code matches group 0, code 0.
                    bean.group = parser.getAttributeIntValue(null, "group", 0);
                    bean.code = parser.getAttributeIntValue(null, "code", 0);
                    bean.action = new ActionBean();
                    bean.action.severity = parser.getAttributeIntValue(null, "severity", 0);
                    // text and speak are read as resource ids, and a missing one gives 0.
                    bean.action.text = parser.getAttributeResourceValue(null, "text", 0);
                    bean.action.speak = parser.getAttributeResourceValue(null, "speak", 0);
                    bean.action.vibrate = parser.getAttributeBooleanValue(null, "vibrate", false);
                    bean.action.inhibition = parser.getAttributeIntValue(null, "inhibition", 0);
                    table.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }

    public static class ActionBean {
        private int severity;
        private int text;
        private int speak;
        private boolean vibrate;
        private int inhibition;
        private boolean speaking;
        private boolean vibrating;

        public int getSeverity() {
            return severity;
        }

        public int getText() {
            return text;
        }

        public int getSpeak() {
            return speak;
        }

        public boolean isVibrate() {
            return vibrate;
        }

        public int getInhibition() {
            return inhibition;
        }

        public void setSpeaking(boolean speaking) {
            this.speaking = speaking;
        }

        public void setVibrating(boolean vibrating) {
            this.vibrating = vibrating;
        }
    }
}
