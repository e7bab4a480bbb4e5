/*
 * Keeps a splash image between app starts in two files of the app's files directory: the image
 * bytes and the service id of that image. getSplashBitmap decodes the stored file on demand and
 * caches the Bitmap until releaseBitmap clears it. refreshSplash hands downloadSplash to
 * FendavexAsynTask; that method sends the stored id to the service, downloads the returned URL
 * into a temporary file, renames it over the image, and only then records the new id.
 */
package app.splash;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.lifecycle.AndroidViewModel;

import com.fendavex.music.activities.FendavexAsynTask;
import com.music.shared.delegates.Func0;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.RandomSplashModel;
import com.music.shared.model.service.common.AjaxResult;
import com.music.shared.services.SplashScreenService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Holds the splash background. The image last fetched from the splash-screen service is kept in
 * the app's files; refreshSplash asks the service for another one (excluding the one shown) and
 * stores it for the next start.
 */
public class SplashViewModel extends AndroidViewModel {
    private static ILogger logger = Factory.resolve(ILoggerFactory.class).createLogger(SplashViewModel.class);
    private static final String SPLASH_FILE = "splash_image";
    private static final String SPLASH_ID_FILE = "splash_id";

    private Bitmap splashBitmap;

    public SplashViewModel(Application application) {
        super(application);
    }

    /**
     * The stored splash image, or null when none has been fetched yet.
     */
    public Bitmap getSplashBitmap() {
        // Decodes at most once per cache, so a later download does not replace an already decoded
        // bitmap until releaseBitmap clears it; a file decodeFile cannot read yields null and the
        // next call tries again.
        if (splashBitmap == null) {
            File file = new File(getApplication().getFilesDir(), SPLASH_FILE);
            if (file.exists()) {
                splashBitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        return splashBitmap;
    }

    public void refreshSplash() {
        new FendavexAsynTask<Boolean>(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return downloadSplash();
            }
        }, null, null, null).execute();
    }

    /**
     * Drops the reference to the decoded image; the next getSplashBitmap decodes it again.
     */
    public void releaseBitmap() {
        splashBitmap = null;
    }

    private boolean downloadSplash() {
        try {
            File idFile = new File(getApplication().getFilesDir(), SPLASH_ID_FILE);
            // Before any id has been stored, the empty string is sent as the current id.
            String currentId = idFile.exists() ? new String(readAll(idFile), "UTF-8") : "";

            AjaxResult<RandomSplashModel> result = new SplashScreenService()
                    .getSplashScreen(currentId, getApplication().getResources().getDisplayMetrics());
            // Any missing piece of the reply (no result, an error flag, no model or no URL) ends
            // the refresh with false and leaves the stored image and id as they were.
            if (result == null || result.hasError() || result.getResult() == null || result.getResult().getUrl() == null) {
                return false;
            }

            // Downloading into a separate .tmp file keeps the current image whole if the transfer
            // fails midway, because the exception skips the rename below.
            File tmp = new File(getApplication().getFilesDir(), SPLASH_FILE + ".tmp");
            try (InputStream in = new URL(result.getResult().getUrl()).openStream();
                 OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // The id is written only after the rename succeeds, so a failed rename leaves the old
            // image paired with its old id.
            if (!tmp.renameTo(new File(getApplication().getFilesDir(), SPLASH_FILE))) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(idFile)) {
                // The id is stored as UTF-8 text, the encoding its bytes are decoded with when
                // read back above.
                out.write(String.valueOf(result.getResult().getId()).getBytes("UTF-8"));
            }
            return true;
        } catch (Exception e) {
            logger.error("Splash refresh failed", e);
            return false;
        }
    }

    /**
     * Reads the whole file into memory in 1 KB chunks; it is called only for the small id file.
     */
    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
