/*
 * Checks that Robolectric, starting from the manifest, creates CastleBurnApplication, and that its
 * start-up logs MultiDex lines before the Fabric call, which must come last.
 */
package net.norrevex.rts.android.castleburnapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CastleBurnApplicationTest {
    @Test
    public void manifestStartsTheAppWhichInstallsMultidexThenFabric() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CastleBurnApplication);
        // Keeps only "tag: msg" lines that begin with MultiDex or Fabric, in log order.
        List<String> lines = ShadowLog.getLogs().stream().map(log -> log.tag + ": " + log.msg)
                .filter(line -> line.startsWith("MultiDex") || line.startsWith("Fabric"))
                .collect(Collectors.toList());
        // Requiring more than one line means both kinds were logged, and the list becomes the
        // failure message.
        assertTrue(lines.toString(), lines.size() > 1 && lines.get(0).startsWith("MultiDex"));
        assertEquals("Fabric: initializeFabric from Android", lines.get(lines.size() - 1));
    }
}
