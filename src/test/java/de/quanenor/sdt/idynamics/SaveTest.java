/*
 * Checks the files that saving writes. A blank name after an evaluation writes a timestamped pair
 * of unfiltered and filtered CSV files, while a given name writes only the unfiltered file. A name
 * that already exists is refused without touching the file, and saving during a recording only
 * raises a toast. Files are found by their name ending in the data folder and read line by line
 * for exact headers and values.
 */
package de.quanenor.sdt.idynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class SaveTest extends MainActivityTestBase {

    private static List<String> lines(File file) throws Exception {
        // ISO-8859-1 decodes any byte, and the header check expects "²" as one character, so the
        // file must hold it as one Latin-1 byte.
        return Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
    }

    private static File fileEndingWith(String end) {
        // Returns the first match; the error message lists the folder so a wrong name is easy to
        // spot.
        for (File file : dataFolder().listFiles()) {
            if (file.getName().endsWith(end)) {
                return file;
            }
        }
        throw new AssertionError("no file ending with " + end + " in " + Arrays.toString(dataFolder().list()));
    }

    @Test
    public void blankNameSavesRawAndFilteredDataWithSettingsResultsAndRatings() throws Exception {
        recordDecay(2, 0.02, 3);
        evaluate();
        assertEquals(activity.getString(R.string.save_successful), save(""));

        File raw = fileEndingWith(" unfiltered.csv");
        assertTrue(raw.getName().matches("Data \\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d unfiltered.csv"));
        List<String> rawLines = lines(raw);
        assertEquals("\"sep=;\"", rawLines.get(0));
        assertEquals("\"Steps\";\"Time [ms]\";\"X [m/s\u00B2]\";\"Y [m/s\u00B2]\";\"Z [m/s\u00B2]\"", rawLines.get(1));
        // Two header lines, the separator hint and the column titles, plus 600 sample rows.
        assertEquals(2 + 600, rawLines.size());
        // Index 3 is the second sample row: step 2 at 5 ms, six decimals, each field quoted and
        // split by ";" as the first line declares.
        assertEquals("\"2\";\"5\";\"0.000627\";\"0.001254\";\"0.062712\"", rawLines.get(3));

        String filtered = String.join("\n", lines(fileEndingWith(" filtered.csv")));
        assertTrue(filtered.contains("\"Filter:\";\"Highpass Filter\"\n\"Frequency:\";\"0.5Hz\"\n\"Smoothing:\";\"none\""));
        assertTrue(filtered.contains("\"KBFmax\";\"Z\""));
        assertTrue(filtered.contains("\"Stairs\";\"High comfort\""));
        assertTrue(filtered.contains("\"Special Buildings vertical\";\"short-time vibration\";\"Not ok\""));
        assertTrue(filtered.contains("\"500\";\"2495\";"));
    }

    @Test
    public void givenNameSavesUnfilteredAndIsRefusedWhenItExistsOrWhileRecording() throws Exception {
        recordDecay(2, 0.02, 1);
        assertEquals(activity.getString(R.string.save_successful), save("run 1"));
        // The folder holds only this one file, so no filtered file is written here.
        assertEquals(Arrays.asList("run 1 unfiltered.csv"), Arrays.asList(dataFolder().list()));
        long written = new File(dataFolder(), "run 1 unfiltered.csv").lastModified();

        assertEquals(activity.getString(R.string.filename_exists), save("run 1"));
        // The unchanged modification time shows that the refused save did not rewrite the file.
        assertEquals(written, new File(dataFolder(), "run 1 unfiltered.csv").lastModified());

        click(R.id.button_fab);
        click(R.id.button_fab);
        // Clicked directly instead of through save, since only a toast is expected.
        click(R.id.button_save);
        assertEquals(activity.getString(R.string.save_sensorIsRunning), ShadowToast.getTextOfLatestToast());
    }
}
