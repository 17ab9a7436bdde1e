package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the program's activities: an AppCompat activity, so that androidx dialogs can show.
 */
public class BaseActivity extends AppCompatActivity {
}
