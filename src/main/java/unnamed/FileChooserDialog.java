/*
 * Configures the angads25 file picker to pick a single file, starting at external storage. Its
 * selection and cancel events are passed to one FileChooserListener. Only the first selected path
 * is reported.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

/**
 * Lets the user pick one file from the device's storage, through the angads25 file picker, and
 * hands its path to the listener.
 */
public class FileChooserDialog {

    public interface FileChooserListener {
        void onCancel();

        void onFileSelected(String path);
    }

    private final FilePickerDialog dialog;
    /**
     * Must be set before show, since both callbacks call it without checking for null.
     */
    private FileChooserListener listener;

    public FileChooserDialog(Context context) {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = Environment.getExternalStorageDirectory();
        dialog = new FilePickerDialog(context, properties);
        dialog.setDialogSelectionListener(files -> {
            // An empty selection reports nothing, and only the first path is passed on.
            if (files.length > 0) {
                listener.onFileSelected(files[0]);
            }
        });
        // A cancel of the picker reaches onCancel.
        dialog.setOnCancelListener(d -> listener.onCancel());
    }

    public void setListener(FileChooserListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
