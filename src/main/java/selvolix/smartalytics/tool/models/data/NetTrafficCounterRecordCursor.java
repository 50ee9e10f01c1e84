/*
 * Writes NetTrafficCounterRecord objects through a native cursor handle within one transaction.
 * Factory creates each instance, and put spreads the five long fields over two native calls, using
 * property ids that the static fields read once from NetTrafficCounterRecord_.
 */
package selvolix.smartalytics.tool.models.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class NetTrafficCounterRecordCursor extends Cursor<NetTrafficCounterRecord> {
  public NetTrafficCounterRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, NetTrafficCounterRecord_.__INSTANCE, boxStore);
  }

  @Override
  public long getId(NetTrafficCounterRecord entity) {
    return ID_GETTER.getId(entity);
  }

  /** Writes the entity in two native calls: the first starts the put, the second completes it and yields the id. */
  @Override
  public long put(NetTrafficCounterRecord entity) {
    // The first call passes 0L where the second passes entity.id. It carries timestamp,
    // mobileUpBytes and mobileDownBytes in its three used long slots, and every other slot is 0,
    // 0.0 or null.
    collect313311(cursor, 0L, 1, 0, null, 0, null, 0, null, 0, null,
    __ID_timestamp, entity.getTimestamp(), __ID_mobileUpBytes, entity.getMobileUpBytes(), __ID_mobileDownBytes, entity.getMobileDownBytes(),
    0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

    // The second call sends the two total counters with the entity's current id. Its result is
    // assigned to entity.id and then returned.
    return entity.id = collect004000(cursor, entity.id, 2,
    __ID_totalUpBytes, entity.getTotalUpBytes(), __ID_totalDownBytes, entity.getTotalDownBytes(), 0, 0L, 0, 0L);
  }
    
  private static final NetTrafficCounterRecord_.NetTrafficCounterRecordIdGetter ID_GETTER = NetTrafficCounterRecord_.__ID_GETTER;

  private static final int __ID_timestamp = NetTrafficCounterRecord_.timestamp.id;
  private static final int __ID_mobileUpBytes = NetTrafficCounterRecord_.mobileUpBytes.id;
  private static final int __ID_mobileDownBytes = NetTrafficCounterRecord_.mobileDownBytes.id;
  private static final int __ID_totalUpBytes = NetTrafficCounterRecord_.totalUpBytes.id;
  private static final int __ID_totalDownBytes = NetTrafficCounterRecord_.totalDownBytes.id;

  /**
   * Lets the store create this cursor from a transaction, a native handle and the BoxStore.
   */
  static final class Factory implements CursorFactory<NetTrafficCounterRecord> {
    @Override
    public Cursor<NetTrafficCounterRecord> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new NetTrafficCounterRecordCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }
}
