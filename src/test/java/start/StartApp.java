package start;

import android.app.Activity;
import android.widget.EditText;

import com.fendavex.music.AppDriver;
import com.fendavex.music.R;
import com.fendavex.music.activities.SplashScreenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start, not a test (README: mvn test -Dtest=StartApp): the stand-in backend up, the app
 * created from the manifest, the launcher started; each screen that opens is printed and saved
 * as a PNG under target/screens. On the sign-in screen it signs in as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shown;

    @BeforeClass
    public static void backend() throws Exception {
        AppDriver.backend();
    }

    @Test
    public void start() throws Exception {
        Activity screen = show(AppDriver.launch(SplashScreenActivity.class));
        screen = show(AppDriver.next(20000));
        if (screen != null && screen.findViewById(R.id.login_btn) != null) {
            screen.findViewById(R.id.login_btn).performClick();
            AppDriver.settle(500);
            show(screen);
            ((EditText) screen.findViewById(R.id.editUsername)).setText("anna@example.com");
            ((EditText) screen.findViewById(R.id.editPassword)).setText("anna1234");
            screen.findViewById(R.id.loginBtn).performClick();
            screen = show(AppDriver.next(20000));
            AppDriver.settle(3000);
            show(screen);
        }
    }

    private Activity show(Activity screen) throws Exception {
        if (screen == null) {
            System.out.println("== no further screen opened");
            return null;
        }
        AppDriver.settle(300);
        File png = new File("target/screens/" + (++shown) + "-" + screen.getClass().getSimpleName() + ".png");
        AppDriver.snapshot(screen, png);
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")\n" + AppDriver.describe(screen));
        return screen;
    }
}
