/*
 * Registers fake file-system figures for the cache directory and checks that StorageStats turns
 * them into bytes. A null or missing directory is reported as 0 / 0.
 */
package com.fentenix.storage;

import static org.junit.Assert.assertEquals;

import com.lannovik.trafficbank.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(AppRunner.class)
public class StorageStatsTest {
    @Test
    public void bytesComeFromStatFsAndANullOrUnreadableDirectoryGivesZero() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // 1000000 total blocks, 300000 free and 250000 available, each block 4096 bytes under the
        // shadow.
        ShadowStatFs.registerStats(dir, 1000000, 300000, 250000);
        StorageStats stats = StorageStats.forPath(dir);
        assertEquals(250000L * 4096, stats.getAvailableBytes());
        // toString shows available over total bytes: 250000 × 4096 = 1024000000 and 1000000 × 4096
        // = 4096000000.
        assertEquals("[" + dir.getAbsolutePath() + " : 1024000000 / 4096000000]", stats.toString());

        assertEquals("[NULL : 0 / 0]", StorageStats.forPath(null).toString());
        assertEquals("[/no/such/dir : 0 / 0]", StorageStats.forPath(new File("/no/such/dir")).toString());
    }
}
