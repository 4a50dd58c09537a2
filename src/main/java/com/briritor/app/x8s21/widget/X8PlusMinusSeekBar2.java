/*
 * A plus/minus stepper wrapped around an X8SeekBarView, holding a value in the range
 * minValue..maxValue. The inner bar only knows zero-based offsets 0..(maxValue-minValue), so this
 * class adds or subtracts minValue on each crossing. Drags arrive through the
 * OnSlideChangeListener callbacks and taps through onClick, and both are forwarded to one
 * OnValueChangeListener. Setting the bar's progress from code calls back into onProgressChanged,
 * which keeps the progress field in step with the bar.
 */
package com.briritor.app.x8s21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.briritor.app.x8s21.R;

public class X8PlusMinusSeekBar2 extends RelativeLayout implements View.OnClickListener,X8SeekBarView.OnSlideChangeListener {

    /**
     * The bar's offset is 0..maxValue-minValue, so with the defaults 10..100 it spans 0..90.
     */
    private X8SeekBarView seekBar;
    private int maxValue=100;
    private int minValue=10;
    private View plusView,minusView;
    /**
     * Holds the absolute value (offset plus minValue), not the bar's offset.
     */
    private int progress=10;
    private OnValueChangeListener listener;

    public X8PlusMinusSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.x8s21_plus_minus_seekbar_layout2,this,true);
        seekBar =  findViewById(R.id.sb_value);
        minusView=  findViewById(R.id.rl_minus);
        plusView=  findViewById(R.id.rl_plus);
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        seekBar.setMaxProgress(maxValue-minValue);
        seekBar.setOnSlideChangeListener(this);
        // No listener can be set yet, so this first sync updates only the bar and the progress
        // field and notifies nobody.
        setProgress(progress);
    }

    @Override
    public void onSlideEnd(X8SeekBarView seekBar, int progress) {
        OnValueChangeListener listener=this.listener;
        if(listener!=null){
         // The value passed here is the bar's zero-based offset, not offset plus minValue.
         listener.onValueChanged(progress);
        }
    }

    @Override
    public void onSlideStart(X8SeekBarView seekBar, int progress) {
        OnValueChangeListener listener=this.listener;
        if(listener!=null){
            // Passes the inner bar's id, whereas onSlideMove passes this view's own id.
            listener.onSlideStart(seekBar.getId(),progress);
        }
    }

    @Override
    public void onProgressChanged(X8SeekBarView seekBar, int progress) {
        // Also runs for changes made by code, because X8SeekBarView.setProgress fires this
        // callback as well as dragging does.
        this.progress=progress+minValue;
        OnValueChangeListener listener=this.listener;
        if(listener!=null){
            listener.onSlideMove(getId(),this.progress);
        }
    }

    public void setRange(int min,int max){
        this.minValue=min;
        this.maxValue=max;
        // The current value is clamped again into the new range; for example, with progress 150
        // and a new range of 0..120, it becomes 120 and the bar offset becomes 120.
        seekBar.setMaxProgress(max-min);
        setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_plus:
                // Each tap moves the offset by one. With min 10 and offset 5, a tap moves the
                // offset to 6, onSlideMove reports 16 and onValueChanged reports 6.
                if (seekBar.getProgress()!=seekBar.getMaxProgress()){
                    int aj=seekBar.getProgress()+1;
                    if (aj>seekBar.getMaxProgress()){
                        aj=seekBar.getMaxProgress();
                    }
                    seekBar.setProgress(aj);
                    OnValueChangeListener listener=this.listener;
                    if(listener!=null){
                        listener.onValueChanged(aj);
                    }
                }
                break;
            case R.id.rl_minus:
                if (seekBar.getProgress()!=0){
                    int aj=seekBar.getProgress()-1;
                    if (aj<0){
                        aj=0;
                    }
                    seekBar.setProgress(aj);
                    OnValueChangeListener listener=this.listener;
                    if(listener!=null){
                        listener.onValueChanged(aj);
                    }
                }
                break;
        }
    }

    /**
     * Clamps into minValue..maxValue before converting. With the defaults, setProgress(5) stores
     * 10 and gives the bar offset 0, and setProgress(200) stores 100 and gives offset 90.
     */
    public void setProgress(int progress){
        if(progress>maxValue){
            progress=maxValue;
        }
        if(progress<minValue){
            progress=minValue;
        }
        this.progress=progress;
        seekBar.setProgress(this.progress-minValue);
    }

    public int getProgress(){
        return progress;
    }


    public interface OnValueChangeListener{

        public void onValueChanged(int progress);

        public void onSlideStart(int id,int progress);

        public void onSlideMove(int id,int progress);
    }

    public void setListener(OnValueChangeListener listener){
        this.listener=listener;
    }
}
