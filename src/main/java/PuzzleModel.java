import javax.microedition.rms.RecordStore;

/**
 * The settings store: one RMS record per entry under the 1-based ids that SudokuCanvas uses,
 * 1 to 9 the best-time names, 10 to 18 the best times in ms (0 = none yet), 19 the sound flag,
 * 20 unused and 21 the disclaimer flag. A first start fills it with defaults that loadSettings
 * parses.
 */
public class PuzzleModel {

    private static final int RECORD_COUNT = 21;
    private RecordStore store;

    public PuzzleModel() {
        try {
            store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() == 0) {
                for (int id = 1; id <= RECORD_COUNT; id++) {
                    // Names start empty, times and flags at 0, sound on.
                    byte[] data = (id <= 9 ? "" : id == 19 ? "1" : "0").getBytes("UTF-8");
                    store.addRecord(data, 0, data.length);
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Returns the entries 0-based, 21 of them. An empty record, such as a name not yet given,
     * comes back as an empty string.
     */
    public String[] readRecords() {
        String[] data = new String[RECORD_COUNT];
        for (int i = 0; i < RECORD_COUNT; i++) {
            try {
                byte[] record = store.getRecord(i + 1);
                data[i] = record == null ? "" : new String(record, "UTF-8");
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        return data;
    }

    public void writeRecord(String value, int id) {
        try {
            byte[] data = value.getBytes("UTF-8");
            store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void shutdown() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
