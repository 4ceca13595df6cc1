import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the saved game as the one record of a record store
 */
public class SaveStore {
  static final String STORE_NAME = "save";

  /**
   * Tells whether a saved game is there
   */
  public final boolean hasSavedGame() {
    return readGame() != null;
  }

  /**
   * Writes the game being played as the one record, replacing any earlier one
   */
  public final boolean saveGame() {
    final GameData gameData = GameMidlet.instance.gameData;
    try {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(gameData.progress[0]);
      out.writeInt(gameData.stats[0][0]);
      out.writeInt(gameData.stats[0][1]);
      out.writeInt(MenuCanvas.stage);
      out.writeByte(MenuCanvas.lastLevel);
      out.writeInt(gameData.playerX);
      out.writeShort(GameData.userSetting);
      out.writeShort(GameData.userOption);
      out.writeShort(GameData.userPreference);
      final byte[] record = bytes.toByteArray();
      final RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
      try {
        if (store.getNumRecords() == 0) {
          store.addRecord(record, 0, record.length);
        } else {
          store.setRecord(1, record, 0, record.length);
        }
      } finally {
        store.closeRecordStore();
      }
      return true;
    } catch (final Exception e) {
      return false;
    }
  }

  /**
   * Gives the saved game to read, or null when there is none
   */
  final DataInputStream readGame() {
    try {
      final RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
      try {
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      } finally {
        store.closeRecordStore();
      }
    } catch (final Exception e) {
      return null;
    }
  }
}
