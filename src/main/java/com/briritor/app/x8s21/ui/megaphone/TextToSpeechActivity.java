/*
 * Lets the user type up to 100 characters, preview them through the platform TextToSpeech engine,
 * and turn them into an 8000 Hz mono 16-bit file. Confirming synthesizes the text to speech.wav
 * and stores it under "text_to_speech". When the engine reports that utterance done,
 * readSampleRate must run before resampleAudio, because the converter's input rate comes from the
 * sampleRate field it sets. Resampling runs on an IO thread behind a loading dialog and writes
 * resample.wav. On success the activity finishes and posts an EventBus message that
 * TextToSpeechView picks up, carrying the text and the counter string.
 */
package com.briritor.app.x8s21.ui.megaphone;

import android.content.Context;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.CustomMessageDialog;
import app.dialog.LoadingDialog;

import app.util.LogUtils;

import com.briritor.app.x8s21.R;
import com.briritor.app.x8s21.ui.activity.X8BaseActivity;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.media.PcmConverter;
import com.briritor.media.PcmConverter.ChannelLayout;
import com.briritor.media.PcmConverter.SampleFormat;
import com.briritor.widget.X8ToastUtil;

import app.event.EventMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class TextToSpeechActivity extends X8BaseActivity implements TextToSpeech.OnInitListener {
    private static final String TAG = "TextToSpeechActivity";
    private TextToSpeech tts;
    private EditText inputEditText;
    private TextView countView;
    /**
     * The whole number 1 reaches setSpeechRate here and setPitch for the field below as 1.0, the
     * engine's normal rate and pitch. Both are applied at init and again before each preview.
     */
    private int speechRate = 1;
    private int pitch = 1;
    /**
     * Input rate handed to the resampler. readSampleRate overwrites it from the synthesized file,
     * so the 16000 default is used only when that read fails before assigning.
     */
    private int sampleRate = 16000;
    /**
     * Fixed id used only for previews. File synthesis uses a timestamp id instead, and onDone
     * compares against this value so that finishing a preview does not trigger saving.
     */
    private final String utteranceId = "123456789";
    /**
     * Both stay unset (null and empty) when the external music directory is unavailable.
     */
    private String speechFilePath, resampleFilePath = "";
    private String countPrefix;
    private Disposable disposable;
    private LoadingDialog loadingDialog;
    /**
     * savedText is the text restored at start. text is the text last sent to synthesizeToFile,
     * which the save success handler puts into the result.
     */
    private String savedText,text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x8s21_activity_text_to_speech);
        savedText = SPStoreManager.getInstance().getString("text_to_speech");
        File file = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (file != null) {
            String filePath = file.getPath() + File.separator;
            speechFilePath = filePath + "speech.wav";
            resampleFilePath = filePath + "resample.wav";
        }
        countPrefix = getString(R.string.x8s21_text_number);
        inputEditText = findViewById(R.id.edt_text);
        // The watcher is attached before the saved text is restored below, so restoring it also
        // fills in the character counter.
        inputEditText.addTextChangedListener(new TextLengthWatcher());
        inputEditText.setOnEditorActionListener((v, actionId, event) -> isEnterKey(v, actionId, event));
        findViewById(R.id.btn_audition).setOnClickListener(this::onAuditionClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.btn_ensure).setOnClickListener(this::onEnsureClick);
        findViewById(R.id.iv_delete_all).setOnClickListener(this::onClearClick);
        loadingDialog = new LoadingDialog(this);
        countView = findViewById(R.id.tv_remain_number);
        if (savedText != null) {
            inputEditText.setText(savedText);
        }
        // Engine setup completes later in onInit, but tts is already non-null from here on, so
        // speak and synthesizeToFile can reach it before initialization has finished.
        initTts(this);
    }

    /**
     * Soft-keyboard actions arrive with a null event and return false. Only a key event with
     * KEYCODE_ENTER is reported as handled.
     */
    private static boolean isEnterKey(TextView v, int actionId, KeyEvent event) {
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    private void onAuditionClick(View view) {
        speak(inputEditText.getText().toString().trim());
    }

    private void onCancelClick(View view) {
        finish();
    }

    /**
     * Only starts synthesis. Resampling, finishing and the result event all follow from onDone
     * once the engine has written the file.
     */
    private void onEnsureClick(View view) {
        synthesizeToFile();
    }

    private void onClearClick(View view) {
        inputEditText.setText("");
        countView.setText(countPrefix + "0/100");
    }

    @Override
    protected void onDestroy() {
        // Disposing the pending save means its success handler no longer finishes the activity or
        // posts after destruction. The engine is then stopped and shut down.
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
        releaseTts();
    }

    /**
     * Empty input (the caller has already trimmed it) only shows a toast. A tap while the engine
     * is still speaking is ignored rather than restarting. Otherwise QUEUE_FLUSH drops anything
     * queued and speaks with the fixed preview id.
     */
    private void speak(String text) {
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "请您输入要朗读的文字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tts != null) {
            if (!tts.isSpeaking()) {
                tts.setPitch(pitch);
                tts.setSpeechRate(speechRate);
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            }
        }
    }

    /**
     * This listener is what drives saving. onStart and the single-argument onError do nothing, and
     * the error-code variant only logs, so a failed synthesis leaves the screen unchanged with no
     * message to the user.
     */
    private void initTts(Context context) {
        tts = new TextToSpeech(context, this);
        tts.setPitch(pitch);
        tts.setSpeechRate(speechRate);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onDone(String s) {
                LogUtils.logVerbose(TAG, "保存成功：" + s);
                // Preview utterances are skipped here. For a synthesis id the sample rate is read
                // from speech.wav first, because resampleAudio converts from sampleRate to 8000
                // Hz.
                if (!utteranceId.equalsIgnoreCase(s)) {
                    readSampleRate();
                    saveAudio();
                }
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onError(String s, int errorCode) {
                super.onError(s, errorCode);
                LogUtils.logVerbose(TAG, "文字转音频文件，保存失败：" + errorCode);
            }
        });
    }

    /**
     * Clearing the reference turns later speak and synthesizeToFile calls into no-ops instead of
     * calls on a shut-down engine.
     */
    private void releaseTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }


    @Override
    public void onInit(int status) {
        // On success the device's default locale is selected. Missing or unsupported language data
        // only shows a toast, and the engine is kept. Any other status shows the missing-engine
        // dialog.
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
            }
        } else {
            showLostEngineDialog();
        }
    }

    private void showLostEngineDialog() {
        String title = getString(R.string.x8s21_lost_tts_engine);
        String message = getString(R.string.x8s21_lost_tts_engine_tips);
        String ensure = getString(R.string.ensure);
        CustomMessageDialog dialog = new CustomMessageDialog(this, title, message, ensure, false, null);
        dialog.show();
    }

    /**
     * Synthesizes the trimmed field text into speech.wav at full volume. The current millisecond
     * time is the utterance id, so onDone can tell this from a preview. The text is stored for the
     * next start even when tts is null and nothing is synthesized. The logged value only says
     * whether the request was queued; the file is ready only at onDone.
     */
    private void synthesizeToFile() {
        text = inputEditText.getText().toString().trim();
        String filename = String.valueOf(System.currentTimeMillis());
        File destFile = new File(speechFilePath);
        if (tts != null) {
            Bundle param = new Bundle();
            param.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
            int returnVal = tts.synthesizeToFile(text, param, destFile, filename);
            LogUtils.logVerbose(TAG, "文本转语音返回结果：" + returnVal);
        }
        SPStoreManager.getInstance().saveString("text_to_speech", text);
    }

    /**
     * Streams speech.wav through PcmConverter from sampleRate to 8000 Hz, mono signed 16-bit on
     * both sides, into resample.wav. A 16000 Hz source yields about half as many bytes. Returns
     * false when the converter cannot be created, when feedData reports a negative result, or on a
     * file error. The early returns still pass through finally, so the converter and streams are
     * closed on every path.
     */
    private boolean resampleAudio() {
        LogUtils.logVerbose(TAG, "Start resample");
        boolean bReturnValue = true;
        PcmConverter converter = new PcmConverter();
        FileInputStream inFile = null;
        FileOutputStream outFile = null;
        try {
            File outputFile = new File(resampleFilePath);
            // Any earlier output is removed before the new one is opened.
            if (outputFile.exists()) {
                boolean delete = outputFile.delete();
                LogUtils.logVerbose(TAG, "删除老的文字转语音文件：" + delete);
            }
            inFile = new FileInputStream(speechFilePath);
            outFile = new FileOutputStream(resampleFilePath);
            SampleFormat sampleFormat = SampleFormat.AV_SAMPLE_FMT_S16;
            ChannelLayout channelLayout = ChannelLayout.MONO;
            int bufferSize = converter.getBufferSize(sampleFormat, channelLayout, 1024);
            byte[] sourceBuffer = new byte[bufferSize];
            // Starts empty and is regrown to the largest converted size seen so far. It never
            // shrinks, so later, smaller chunks reuse it.
            byte[] targetBuffer = new byte[0];
            int readSize;
            int convertedSize;
            int ret = converter.init(channelLayout, sampleFormat, sampleRate, channelLayout, sampleFormat, 8000);
            if (ret != 0) {
                LogUtils.logDebug(TAG, "创建Converter失败");
                return false;
            }
            // Reads until read returns -1 at end of file (or 0). Each chunk is fed in, and
            // whatever output is ready is written straight away.
            for (readSize = inFile.read(sourceBuffer, 0, sourceBuffer.length); readSize > 0; readSize = inFile.read(sourceBuffer, 0, sourceBuffer.length)) {
                ret = converter.feedData(sourceBuffer, readSize);
                if (ret < 0) {
                    LogUtils.logDebug(TAG, "feedData error");
                    return false;
                }
                convertedSize = converter.getConvertedSize();
                if (convertedSize > 0) {
                    if (targetBuffer.length < convertedSize) {
                        LogUtils.logVerbose(TAG, "重新分配输出buffer convertedSize: " + convertedSize);
                        targetBuffer = new byte[convertedSize];
                    }
                    convertedSize = converter.receiveConvertedData(targetBuffer);
                    outFile.write(targetBuffer, 0, convertedSize);
                }

            }
            // Flushing drains samples the converter still holds after the last chunk. Without this
            // they would be missing from the end of resample.wav.
            converter.flush();
            convertedSize = converter.getConvertedSize();
            if (convertedSize > 0) {
                LogUtils.logVerbose(TAG, "after flush converter.convertedSize = " + convertedSize);
                convertedSize = converter.receiveConvertedData(targetBuffer);
                outFile.write(targetBuffer, 0, convertedSize);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            bReturnValue = false;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            bReturnValue = false;
        } finally {
            converter.close();
            try {
                if (inFile != null) {
                    inFile.close();
                }
                if (outFile != null) {
                    outFile.flush();
                    outFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            LogUtils.logVerbose(TAG, "end resample");
        }
        return bReturnValue;
    }

    /**
     * Opens speech.wav with MediaExtractor and stores the sample rate from its track format into
     * sampleRate. A missing path returns at once and an IOException is only logged; in both cases
     * sampleRate keeps its previous value. The extractor is released on every path.
     */
    private void readSampleRate() {
        if (TextUtils.isEmpty(speechFilePath)) {
            return;
        }
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            //	读入
            mediaExtractor.setDataSource(speechFilePath);
            int trackCount = mediaExtractor.getTrackCount();
            LogUtils.logVerbose(TAG, "轨道数量 = " + trackCount);
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(0);
                LogUtils.logVerbose(TAG, i + "编号通道格式 = " + format);
                //  保存采样率
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
        } catch (IOException e) {
            LogUtils.logDebug(TAG, "解封装wav异常" + e);
        } finally {
            mediaExtractor.release();
        }
    }

    /**
     * The upper subscribeOn moves the create block, and so resampleAudio, to an IO thread. The
     * lower one makes the subscription, and with it doOnSubscribe's loading dialog, happen on the
     * main thread. doFinally dismisses the dialog on completion, error or disposal. The result is
     * handled on the main thread, and the subscription is kept so onDestroy can dispose it.
     */
    private void saveAudio() {
        disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean voice = resampleAudio();
                emitter.onNext(voice);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        loadingDialog.show();
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        loadingDialog.dismiss();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // On success the Intent is only a data carrier: the activity finishes and
                        // the Intent travels inside an EventBus message whose key
                        // TextToSpeechView's handler checks. Failure only shows a toast and keeps
                        // the screen open.
                        if (aBoolean) {
                            Intent intent = new Intent();
                            intent.putExtra("text", text);
                            intent.putExtra("remain_number", countView.getText());
                            finish();
                            EventMessage<Intent> eventMessage = new EventMessage<>("x8s21_text_to_speech_save_success", intent);
                            EventBus.getDefault().post(eventMessage);
                        } else {
                            X8ToastUtil.showToast(TextToSpeechActivity.this, R.string.x8s21_save_failed, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Keeps the text at 100 characters or fewer and the counter at prefix plus count/100. Pasting
     * to 105 characters gives length -5, so the text is replaced by its first 100. That setText
     * runs this method again with length 0, which writes 100/100.
     */
    private class TextLengthWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = 100 - s.length();
            if (length >= 0) {
                StringBuilder builder = new StringBuilder(countPrefix);
                builder.append(String.format("%d/100", s.length()));
                countView.setText(builder.toString());
            } else {
                CharSequence subSequence = s.subSequence(0, 100);
                inputEditText.setText(subSequence);
            }
        }
    }
}
