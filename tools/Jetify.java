/*
 * Jetify: what Gradle's android.enableJetifier does for the AARs built against the old support
 * library (facebook-login/-core/-common 5.15.3): rewrites their android.support.* names (classes,
 * layouts, manifest) to the AndroidX ones with Jetifier's processor and its default mapping.
 * Each AAR named on the command line is rewritten in place; an AAR already in AndroidX names comes
 * out unchanged, so running it again is harmless.
 *
 *     java -cp <jetifier-processor and its dependencies>:<this class> Jetify <aar>...
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

public final class Jetify {
    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (String arg : args) {
            File aar = new File(arg);
            if (!aar.isFile()) throw new IllegalArgumentException("no such AAR: " + aar);
            File out = new File(aar.getParentFile(), aar.getName() + ".jetified");
            processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
            Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
