import javax.microedition.rms.RecordStore;

/**
 * Keeps the one saved game in an RMS record store of its own, so that it outlasts a restart.
 * GameController writes and reads the record's bytes.
 */
public class RecordStorage {

    private RecordStore store;

    public RecordStorage() {
        try {
            store = RecordStore.openRecordStore("savedgame", true);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Returns the saved game, or null when none is stored.
     */
    public byte[] read() {
        try {
            if (store.getNumRecords() > 0) {
                return store.getRecord(1);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    public void write(byte[] data) {
        try {
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void close() {
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
