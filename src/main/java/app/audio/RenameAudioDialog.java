/*
 * Renames one file in the app's music/audio directory. The field shows the name without its
 * extension; on confirm the old extension is added back, the file is renamed, and the dialog
 * closes and reports success and the new full file name to the listener.
 */
package app.audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.dialog.BaseDialog;

import app.util.AudioFiles;

import com.briritor.app.x8s21.R;

import java.io.File;

public class RenameAudioDialog extends BaseDialog {

    private RenameListener renameListener;

    private String oldFileName;
    public EditText nameEdit;
    private String audioDir;

    public RenameAudioDialog(@NonNull Context context, String oldFileName) {
        super(context, R.style.fimisdk_custom_dialog);

        this.oldFileName = oldFileName;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // When external storage is unavailable, audioDir stays null and the paths built from it
        // will not match the real file.
        if (dir != null) {
            audioDir = dir.getPath() + "/audio/";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x8s21_dialog_modify_name);

        nameEdit = findViewById(R.id.edt_name);
        String fileName = AudioFiles.getBaseName(oldFileName);
        nameEdit.setText(fileName);


        findViewById(R.id.btn_left).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.btn_right).setOnClickListener(this::onConfirmClicked);
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    private void onConfirmClicked(View v) {
        applyRename();
    }

    private void applyRename() {
        // A name that is empty after trimming does nothing and leaves the dialog open.
        String first = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(first)) {
            return;
        }

        boolean success = false;
        try {
            File file = new File(audioDir + oldFileName);
            // the new name keeps the old file's extension
            first = first + AudioFiles.getExtension(oldFileName);
            File target = new File(audioDir + first);
            // Renames only when no file has the target name, or when the target is the same file
            // in a different case ("a.pcm" to "A.pcm").
            success = (!target.exists() || target.getPath().equalsIgnoreCase(file.getPath())) && file.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The dialog closes and the listener is told the outcome even when the rename failed.
        dismiss();
        if (renameListener != null) {
            renameListener.onRenamed(success, first);
        }
    }

    public void setRenameListener(RenameListener renameListener) {
        this.renameListener = renameListener;
    }

    public interface RenameListener {
        void onRenamed(boolean success, String newName);
    }


}
