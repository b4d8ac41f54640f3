/*
 * Maps ActionConstraints objects to and from rows of the action_constraints table through one
 * writable SQLite database, opened in the constructor. insert and the two update methods flatten
 * each object and its action into column values. Booleans become 1 or 0, the absolute date becomes
 * epoch milliseconds with 0 meaning none, and SMS or email recipients become one comma-joined
 * string. get and both getAll methods query the same columns, rebuild each row's action through
 * getAction and look up its WifiNetwork by the stored network id through NetworkRepository. Each
 * query method closes its cursor before returning.
 */
package com.telrevio.wifipa.data.repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.telrevio.wifipa.data.model.AbstractAction;
import com.telrevio.wifipa.data.model.ActionConstraints;
import com.telrevio.wifipa.data.model.EmailAction;
import com.telrevio.wifipa.data.model.ReminderAction;
import com.telrevio.wifipa.data.model.RingerModeAction;
import com.telrevio.wifipa.data.model.SMSAction;
import com.telrevio.wifipa.data.model.WifiNetwork;

import java.util.ArrayList;
import java.util.Date;

public class ActionConstraintsRepository {

    /**
     * Writable handle obtained once in the constructor; every read and write in this class goes
     * through it.
     */
    private SQLiteDatabase database;
    private DbHelper helper;
    /**
     * Kept only to build a NetworkRepository when a row's stored network id is turned back into a
     * WifiNetwork.
     */
    private Context context;

    /**
     * getWritableDatabase opens or creates the file, and on first open it may run DbHelper's
     * onCreate or onUpgrade. Constructing this repository can therefore create the schema, or drop
     * and rebuild it.
     */
    public ActionConstraintsRepository(Context context) {
        this.helper = new DbHelper(context);
        this.database = this.helper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Writes a new row and returns the row id that SQLiteDatabase.insert reports, or -1 if the
     * insert fails. The object's own id is not read, because the AUTOINCREMENT key assigns it.
     * IS_ACTIVE is always stored as 1, whatever isActive() returns.
     */
    public long insert(ActionConstraints actionConstraints) {
        AbstractAction action = actionConstraints.getAction();
        Date dtAbsoluteDate = actionConstraints.getAbsoluteTime();
        ContentValues values = new ContentValues();
        values.put(DbHelper.ActionConstraintsTable.ALIAS, actionConstraints.getAlias());
        // The network must already carry its database id. NET_ID is NOT NULL, and every read
        // resolves the network from this value.
        values.put(DbHelper.ActionConstraintsTable.NET_ID, actionConstraints.getWifiNetwork().getId());
        values.put(DbHelper.ActionConstraintsTable.JOB_ID, actionConstraints.getJobId());
        // Flags are stored as 1 or 0, and the readers treat only 1 as true.
        values.put(DbHelper.ActionConstraintsTable.WHEN_CONNECTED, actionConstraints.isWhenConnected() ? 1 : 0);
        values.put(DbHelper.ActionConstraintsTable.IS_CHARGING, actionConstraints.isCharging() ? 1 : 0);
        values.put(DbHelper.ActionConstraintsTable.IS_IDLE, actionConstraints.isIdle() ? 1 : 0);
        values.put(DbHelper.ActionConstraintsTable.IS_EXACT, actionConstraints.isExact() ? 1 : 0);
        // Stored in milliseconds, as read back by get() and written by update()
        values.put(DbHelper.ActionConstraintsTable.ABSOLUTE_TIME, (dtAbsoluteDate == null) ? 0L : dtAbsoluteDate.getTime());
        values.put(DbHelper.ActionConstraintsTable.RELATIVE_TIME_MILLIS, actionConstraints.getRelativeTimeMillis());
        values.put(DbHelper.ActionConstraintsTable.IS_RECURRING, actionConstraints.isRecurring() ? 1 : 0);
        // ACTION_TYPE is the key getAction later switches on to choose which action subclass to
        // rebuild.
        values.put(DbHelper.ActionConstraintsTable.ACTION_TYPE, action.getType());
        values.put(DbHelper.ActionConstraintsTable.ACTION_TITLE, action.getTitle());
        values.put(DbHelper.ActionConstraintsTable.ACTION_CONTENT, action.getContent());
        // Starts empty, so for a ringer-mode or reminder action an empty string is what gets
        // stored as recipients.
        StringBuilder recipients = new StringBuilder();
        // A type not listed here gets an empty recipients string.
        if (SMSAction.TYPE.equals(action.getType())) {
            String[] recipientMobiles = ((SMSAction) action).getRecipientMobiles();
            // Each recipient is followed by a comma, so {"a","b"} becomes "a,b,". getAction splits
            // on commas, and String.split drops the trailing empty piece, which gives back "a" and
            // "b".
            for (String recipient : recipientMobiles) {
                recipients.append(recipient).append(",");
            }
        } else if (EmailAction.TYPE.equals(action.getType())) {
            String[] recipientAddresses = ((EmailAction) action).getRecipientAddresses();
            for (String address : recipientAddresses) {
                recipients.append(address).append(",");
            }
        } else if (RingerModeAction.TYPE.equals(action.getType())) {
            // Ringer mode has its own integer column. This is the only branch that writes it, so
            // for other types the column is left unset and stays NULL on insert.
            values.put(DbHelper.ActionConstraintsTable.ACTION_RINGER_MODE, ((RingerModeAction) action).getRingerMode());
        }
        values.put(DbHelper.ActionConstraintsTable.ACTION_RECIPIENTS, recipients.toString());
        values.put(DbHelper.ActionConstraintsTable.IS_ACTIVE, 1);

        // ABSOLUTE_TIME is the null column hack, which insert uses only when values is empty. Here
        // values always holds entries.
        return database.insert(
                DbHelper.ActionConstraintsTable.TABLE_NAME,
                DbHelper.ActionConstraintsTable.ABSOLUTE_TIME,
                values);
    }

    /**
     * Passes every field of the object, keyed on its id, to the long-form update. Returns true
     * when a row with that id existed.
     */
    public boolean update(ActionConstraints actionConstraints) {
        return update(actionConstraints.getId(),
                actionConstraints.getAlias(),
                actionConstraints.isWhenConnected(),
                actionConstraints.isCharging(),
                actionConstraints.isIdle(),
                actionConstraints.isExact(),
                actionConstraints.getAbsoluteTime(),
                actionConstraints.getRelativeTimeMillis(),
                actionConstraints.isRecurring(),
                actionConstraints.getAction(),
                actionConstraints.isActive()
        );
    }

    /**
     * Rewrites the row with the given id. Job id and network id are never changed here. An empty
     * alias keeps the stored one. The absolute time is always written, with null stored as 0, so
     * the date is cleared. A null action leaves every action column as it was.
     */
    public boolean update(long id, String alias,
                          Boolean whenConnected,
                          Boolean isCharging,
                          Boolean isIdle,
                          Boolean isExact,
                          Date dtAbsoluteDate,
                          Long relativeTimeMillis, Boolean isRecurring, AbstractAction action,
                          Boolean isActive) {
        ContentValues values = new ContentValues();
        if (!alias.isEmpty()) {
            values.put(DbHelper.ActionConstraintsTable.ALIAS, alias);
        }
        if (dtAbsoluteDate != null) {
            values.put(DbHelper.ActionConstraintsTable.ABSOLUTE_TIME, dtAbsoluteDate.getTime());
        } else {
            values.put(DbHelper.ActionConstraintsTable.ABSOLUTE_TIME, 0L);
        }
        // Same flattening as in insert. For any type other than ringer mode, the ringer mode
        // column keeps its previous value, because only the ringer branch writes it.
        if (action != null) {
            values.put(DbHelper.ActionConstraintsTable.ACTION_TYPE, action.getType());
            values.put(DbHelper.ActionConstraintsTable.ACTION_TITLE, action.getTitle());
            values.put(DbHelper.ActionConstraintsTable.ACTION_CONTENT, action.getContent());
            StringBuilder recipients = new StringBuilder();
            if (SMSAction.TYPE.equals(action.getType())) {
                String[] recipientMobiles = ((SMSAction) action).getRecipientMobiles();
                for (String recipient : recipientMobiles) {
                    recipients.append(recipient).append(",");
                }
            } else if (EmailAction.TYPE.equals(action.getType())) {
                String[] recipientAddresses = ((EmailAction) action).getRecipientAddresses();
                for (String address : recipientAddresses) {
                    recipients.append(address).append(",");
                }
            } else if (RingerModeAction.TYPE.equals(action.getType())) {
                values.put(DbHelper.ActionConstraintsTable.ACTION_RINGER_MODE, ((RingerModeAction) action).getRingerMode());
            }
            values.put(DbHelper.ActionConstraintsTable.ACTION_RECIPIENTS, recipients.toString());
        }
        // The Boolean wrappers are unboxed at this point, so each flag argument must be non-null.
        values.put(DbHelper.ActionConstraintsTable.WHEN_CONNECTED, whenConnected ? 1 : 0);
        values.put(DbHelper.ActionConstraintsTable.IS_CHARGING, isCharging ? 1 : 0);
        values.put(DbHelper.ActionConstraintsTable.IS_IDLE, isIdle ? 1 : 0);
        values.put(DbHelper.ActionConstraintsTable.IS_EXACT, isExact ? 1 : 0);
        // A null Long goes into ContentValues as SQL NULL, which the RELATIVE_TIME_MILLIS column
        // allows.
        values.put(DbHelper.ActionConstraintsTable.RELATIVE_TIME_MILLIS, relativeTimeMillis);
        values.put(DbHelper.ActionConstraintsTable.IS_RECURRING, isRecurring ? 1 : 0);
        // Unlike insert, this honours the caller's active flag, so update is the way to turn a row
        // inactive.
        values.put(DbHelper.ActionConstraintsTable.IS_ACTIVE, isActive ? 1 : 0);

        // Which row to update, based on the ID
        String selection = DbHelper.ActionConstraintsTable._ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};

        // The id is bound as a string argument. SQLite's integer affinity on _ID lets "12" still
        // match the row with id 12.
        int count = database.update(
                DbHelper.ActionConstraintsTable.TABLE_NAME,
                values,
                selection,
                selectionArgs);
        // database.update returns the number of matched rows. Since _ID is the primary key, that
        // number is 0 or 1.
        return (count > 0);
    }

    /**
     * Removes the row by primary key. Returns false when no row had that id.
     */
    public boolean delete(long id) {
        // Define 'where' part of query.
        String selection = DbHelper.ActionConstraintsTable._ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(id)};
        // Issue SQL statement.
        int count = database.delete(DbHelper.ActionConstraintsTable.TABLE_NAME, selection, selectionArgs);
        return (count > 0);
    }

    /**
     * Loads one row by primary key and rebuilds it, with its action and network. Returns null when
     * no row has that id.
     */
    public ActionConstraints get(long id) {
        // Define 'where' part of query.
        String selection = DbHelper.ActionConstraintsTable._ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(id)};
        // Every column is fetched, and the same projection is used by both getAll methods.
        String[] projection = {
                DbHelper.ActionConstraintsTable._ID,
                DbHelper.ActionConstraintsTable.ALIAS,
                DbHelper.ActionConstraintsTable.JOB_ID,
                DbHelper.ActionConstraintsTable.NET_ID,
                DbHelper.ActionConstraintsTable.WHEN_CONNECTED,
                DbHelper.ActionConstraintsTable.IS_CHARGING,
                DbHelper.ActionConstraintsTable.IS_IDLE,
                DbHelper.ActionConstraintsTable.IS_EXACT,
                DbHelper.ActionConstraintsTable.ABSOLUTE_TIME,
                DbHelper.ActionConstraintsTable.RELATIVE_TIME_MILLIS,
                DbHelper.ActionConstraintsTable.IS_RECURRING,
                DbHelper.ActionConstraintsTable.ACTION_TYPE,
                DbHelper.ActionConstraintsTable.ACTION_TITLE,
                DbHelper.ActionConstraintsTable.ACTION_CONTENT,
                DbHelper.ActionConstraintsTable.ACTION_RECIPIENTS,
                DbHelper.ActionConstraintsTable.ACTION_RINGER_MODE,
                DbHelper.ActionConstraintsTable.IS_ACTIVE
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder = DbHelper.ActionConstraintsTable._ID
                + " DESC";

        Cursor c = database.query(
                DbHelper.ActionConstraintsTable.TABLE_NAME,  // The table to query
                projection,            // The columns to return
                selection,                            // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder                                 // The sort order
        );

        ActionConstraints actionConstraints = null;
        // A fresh cursor sits before the first row, so moveToNext lands on the match if there is
        // one. At most one row can match the primary key, so the DESC sort has no effect here.
        if (c.moveToNext()) {
            // Indexes are looked up by name, so reordering the projection does not change what is
            // read.
            int id_index = c.getColumnIndex(DbHelper.ActionConstraintsTable._ID);
            int alias = c.getColumnIndex(DbHelper.ActionConstraintsTable.ALIAS);
            int jobid = c.getColumnIndex(DbHelper.ActionConstraintsTable.JOB_ID);
            int netId = c.getColumnIndex(DbHelper.ActionConstraintsTable.NET_ID);
            int whenConnected = c.getColumnIndex(DbHelper.ActionConstraintsTable.WHEN_CONNECTED);
            int isCharging = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_CHARGING);
            int isIdle = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_IDLE);
            int isExact = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_EXACT);
            int absoluteTime = c.getColumnIndex(DbHelper.ActionConstraintsTable.ABSOLUTE_TIME);
            int relativeTime = c.getColumnIndex(DbHelper.ActionConstraintsTable.RELATIVE_TIME_MILLIS);
            int isRecurring = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_RECURRING);
            int actionType = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_TYPE);
            int actionContent = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_CONTENT);
            int actionTitle = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_TITLE);
            int actionRecipients = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_RECIPIENTS);
            int ringerMode = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_RINGER_MODE);
            int isActive = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_ACTIVE);

            actionConstraints = new ActionConstraints();
            // action is null when the stored type matches none of the four known types.
            AbstractAction action = getAction(c, actionType, actionContent, actionTitle, actionRecipients, ringerMode);
            long wifiNetworkId = c.getLong(netId);
            // Resolves the stored NET_ID into a WifiNetwork through a separate repository built
            // from the same context.
            WifiNetwork wifiNetwork = new NetworkRepository(this.context).get(wifiNetworkId);
            actionConstraints.setWifiNetwork(wifiNetwork);
            actionConstraints.setId(c.getLong(id_index));
            actionConstraints.setAlias(c.getString(alias));
            actionConstraints.setJobId(c.getInt(jobid));
            // Anything other than 1, including 0, reads back as false.
            actionConstraints.setWhenConnected(c.getInt(whenConnected) == 1);
            actionConstraints.setIsCharging(c.getInt(isCharging) == 1);
            actionConstraints.setIsIdle(c.getInt(isIdle) == 1);
            actionConstraints.setIsExact(c.getInt(isExact) == 1);
            actionConstraints.setIsActive(c.getInt(isActive) == 1);
            long absoluteTimeMillis = c.getLong(absoluteTime);
            // 0 is the value insert and update write when there is no date, so it maps back to
            // null. Any other value is epoch milliseconds; for example, 1000 becomes a Date one
            // second after the epoch.
            actionConstraints.setAbsoluteTime((absoluteTimeMillis == 0) ? null : new Date(absoluteTimeMillis));
            // A NULL stored here reads back as 0 through getLong.
            actionConstraints.setRelativeTimeMillis(c.getLong(relativeTime));
            actionConstraints.setIsRecurring(c.getInt(isRecurring) == 1);
            actionConstraints.setAction(action);
        }
        // Closed whether or not a row was found. The returned object holds copied values, not the
        // cursor.
        c.close();
        return actionConstraints;
    }

    /**
     * Returns every row whose NET_ID equals netId, highest id first, or an empty list when none
     * match.
     */
    public ArrayList<ActionConstraints> getAll(long netId) {
        // Define 'where' part of query.
        String selection = DbHelper.ActionConstraintsTable.NET_ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {String.valueOf(netId)};
        String[] projection = {
                DbHelper.ActionConstraintsTable._ID,
                DbHelper.ActionConstraintsTable.ALIAS,
                DbHelper.ActionConstraintsTable.JOB_ID,
                DbHelper.ActionConstraintsTable.NET_ID,
                DbHelper.ActionConstraintsTable.WHEN_CONNECTED,
                DbHelper.ActionConstraintsTable.IS_CHARGING,
                DbHelper.ActionConstraintsTable.IS_IDLE,
                DbHelper.ActionConstraintsTable.IS_EXACT,
                DbHelper.ActionConstraintsTable.ABSOLUTE_TIME,
                DbHelper.ActionConstraintsTable.RELATIVE_TIME_MILLIS,
                DbHelper.ActionConstraintsTable.IS_RECURRING,
                DbHelper.ActionConstraintsTable.ACTION_TYPE,
                DbHelper.ActionConstraintsTable.ACTION_TITLE,
                DbHelper.ActionConstraintsTable.ACTION_CONTENT,
                DbHelper.ActionConstraintsTable.ACTION_RECIPIENTS,
                DbHelper.ActionConstraintsTable.ACTION_RINGER_MODE,
                DbHelper.ActionConstraintsTable.IS_ACTIVE
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder = DbHelper.ActionConstraintsTable._ID
                + " DESC";

        // Same table, projection and ordering as get. Only the WHERE clause differs.
        Cursor c = database.query(
                DbHelper.ActionConstraintsTable.TABLE_NAME,  // The table to query
                projection,            // The columns to return
                selection,                            // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder                                 // The sort order
        );

        // Column indexes are looked up once before the loop, because every row of this cursor has
        // the same layout.
        int id_index = c.getColumnIndex(DbHelper.ActionConstraintsTable._ID);
        int alias = c.getColumnIndex(DbHelper.ActionConstraintsTable.ALIAS);
        int jobid = c.getColumnIndex(DbHelper.ActionConstraintsTable.JOB_ID);
        int netIdIndex = c.getColumnIndex(DbHelper.ActionConstraintsTable.NET_ID);
        int whenConnected = c.getColumnIndex(DbHelper.ActionConstraintsTable.WHEN_CONNECTED);
        int isCharging = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_CHARGING);
        int isIdle = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_IDLE);
        int isExact = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_EXACT);
        int absoluteTime = c.getColumnIndex(DbHelper.ActionConstraintsTable.ABSOLUTE_TIME);
        int relativeTime = c.getColumnIndex(DbHelper.ActionConstraintsTable.RELATIVE_TIME_MILLIS);
        int isRecurring = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_RECURRING);
        int actionType = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_TYPE);
        int actionContent = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_CONTENT);
        int actionTitle = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_TITLE);
        int actionRecipients = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_RECIPIENTS);
        int ringerMode = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_RINGER_MODE);
        int isActive = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_ACTIVE);

        ArrayList<ActionConstraints> actionConstraintsList = new ArrayList<>();
        // Each matching row becomes a fresh ActionConstraints, filled exactly as in get.
        while (c.moveToNext()) {
            ActionConstraints actionConstraints = new ActionConstraints();
            AbstractAction action = getAction(c, actionType, actionContent, actionTitle, actionRecipients, ringerMode);
            long wifiNetworkId = c.getLong(netIdIndex);
            // A new NetworkRepository and lookup is made for each row, even though every row here
            // shares the same netId.
            WifiNetwork wifiNetwork = new NetworkRepository(this.context).get(wifiNetworkId);
            actionConstraints.setWifiNetwork(wifiNetwork);
            actionConstraints.setId(c.getLong(id_index));
            actionConstraints.setAlias(c.getString(alias));
            actionConstraints.setJobId(c.getInt(jobid));
            actionConstraints.setWhenConnected(c.getInt(whenConnected) == 1);
            actionConstraints.setIsCharging(c.getInt(isCharging) == 1);
            actionConstraints.setIsIdle(c.getInt(isIdle) == 1);
            actionConstraints.setIsExact(c.getInt(isExact) == 1);
            actionConstraints.setIsActive(c.getInt(isActive) == 1);
            long absoluteTimeMillis = c.getLong(absoluteTime);
            // Same 0-means-no-date rule as in get.
            actionConstraints.setAbsoluteTime((absoluteTimeMillis == 0) ? null : new Date(absoluteTimeMillis));
            actionConstraints.setRelativeTimeMillis(c.getLong(relativeTime));
            actionConstraints.setIsRecurring(c.getInt(isRecurring) == 1);
            actionConstraints.setAction(action);
            actionConstraintsList.add(actionConstraints);
        }
        c.close();
        // Rows come in descending _ID order, so the most recently inserted constraint is first.
        return actionConstraintsList;
    }

    /**
     * Rebuilds the action from the cursor's current row, using column indexes the caller has
     * already looked up. SMS gets recipients and content. Email gets recipients, content and
     * title. Reminder gets content and title. Ringer mode gets only its mode. Any other stored
     * type returns null.
     */
    @Nullable
    private AbstractAction getAction(Cursor c, int actionType, int actionContent, int actionTitle, int actionRecipients, int ringerMode) {
        AbstractAction action = null;
        String type = c.getString(actionType);
        if (SMSAction.TYPE.equals(type)) {
            // Reverses the comma joining done on write. For example, "555,777," splits into
            // {"555","777"}, because the trailing empty piece is dropped.
            String[] recipients = c.getString(actionRecipients).split(",");
            action = new SMSAction(recipients);
            action.setContent(c.getString(actionContent));
        } else if (EmailAction.TYPE.equals(type)) {
            String[] recipients = c.getString(actionRecipients).split(",");
            action = new EmailAction(recipients);
            action.setContent(c.getString(actionContent));
            action.setTitle(c.getString(actionTitle));
        } else if (ReminderAction.TYPE.equals(type)) {
            action = new ReminderAction();
            action.setContent(c.getString(actionContent));
            action.setTitle(c.getString(actionTitle));
        } else if (RingerModeAction.TYPE.equals(type)) {
            // getInt on a NULL ringer mode column yields 0.
            action = new RingerModeAction(c.getInt(ringerMode));
        }
        return action;
    }

    /**
     * Same as getAll(netId), but also filters on the connection flag. The flag is bound as "1" or
     * "0" to match how it is stored. For example, netId 5 with connected true selects rows where
     * net_id = 5 and when_connected = 1.
     */
    public ArrayList<ActionConstraints> getAll(long netId, boolean connected) {
        // Define 'where' part of query.
        String selection = DbHelper.ActionConstraintsTable.NET_ID + " = ? AND "
                + DbHelper.ActionConstraintsTable.WHEN_CONNECTED + " = ? ";
        // Specify arguments in placeholder order.
        int connectedVal = (connected ? 1 : 0);
        String[] selectionArgs = {
                String.valueOf(netId),
                String.valueOf(connectedVal),
        };
        String[] projection = {
                DbHelper.ActionConstraintsTable._ID,
                DbHelper.ActionConstraintsTable.ALIAS,
                DbHelper.ActionConstraintsTable.JOB_ID,
                DbHelper.ActionConstraintsTable.NET_ID,
                DbHelper.ActionConstraintsTable.WHEN_CONNECTED,
                DbHelper.ActionConstraintsTable.IS_CHARGING,
                DbHelper.ActionConstraintsTable.IS_IDLE,
                DbHelper.ActionConstraintsTable.IS_EXACT,
                DbHelper.ActionConstraintsTable.ABSOLUTE_TIME,
                DbHelper.ActionConstraintsTable.RELATIVE_TIME_MILLIS,
                DbHelper.ActionConstraintsTable.IS_RECURRING,
                DbHelper.ActionConstraintsTable.ACTION_TYPE,
                DbHelper.ActionConstraintsTable.ACTION_TITLE,
                DbHelper.ActionConstraintsTable.ACTION_CONTENT,
                DbHelper.ActionConstraintsTable.ACTION_RECIPIENTS,
                DbHelper.ActionConstraintsTable.ACTION_RINGER_MODE,
                DbHelper.ActionConstraintsTable.IS_ACTIVE
        };

        // How you want the results sorted in the resulting Cursor
        String sortOrder = DbHelper.ActionConstraintsTable._ID
                + " DESC";

        Cursor c = database.query(
                DbHelper.ActionConstraintsTable.TABLE_NAME,  // The table to query
                projection,            // The columns to return
                selection,                            // The columns for the WHERE clause
                selectionArgs,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                sortOrder
        );

        // Indexes are resolved once for the whole cursor, as in getAll(netId).
        int id_index = c.getColumnIndex(DbHelper.ActionConstraintsTable._ID);
        int alias = c.getColumnIndex(DbHelper.ActionConstraintsTable.ALIAS);
        int jobid = c.getColumnIndex(DbHelper.ActionConstraintsTable.JOB_ID);
        int netIdIndex = c.getColumnIndex(DbHelper.ActionConstraintsTable.NET_ID);
        int whenConnected = c.getColumnIndex(DbHelper.ActionConstraintsTable.WHEN_CONNECTED);
        int isCharging = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_CHARGING);
        int isIdle = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_IDLE);
        int isExact = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_EXACT);
        int absoluteTime = c.getColumnIndex(DbHelper.ActionConstraintsTable.ABSOLUTE_TIME);
        int relativeTime = c.getColumnIndex(DbHelper.ActionConstraintsTable.RELATIVE_TIME_MILLIS);
        int isRecurring = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_RECURRING);
        int actionType = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_TYPE);
        int actionContent = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_CONTENT);
        int actionTitle = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_TITLE);
        int actionRecipients = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_RECIPIENTS);
        int ringerMode = c.getColumnIndex(DbHelper.ActionConstraintsTable.ACTION_RINGER_MODE);
        int isActive = c.getColumnIndex(DbHelper.ActionConstraintsTable.IS_ACTIVE);

        ArrayList<ActionConstraints> actionConstraintsList = new ArrayList<>();
        // Each matching row is rebuilt the same way as in get, with its own network lookup.
        while (c.moveToNext()) {
            ActionConstraints actionConstraints = new ActionConstraints();
            AbstractAction action = getAction(c, actionType, actionContent, actionTitle, actionRecipients, ringerMode);
            long wifiNetworkId = c.getLong(netIdIndex);
            WifiNetwork wifiNetwork = new NetworkRepository(this.context).get(wifiNetworkId);
            actionConstraints.setWifiNetwork(wifiNetwork);
            actionConstraints.setId(c.getLong(id_index));
            actionConstraints.setAlias(c.getString(alias));
            actionConstraints.setJobId(c.getInt(jobid));
            actionConstraints.setWhenConnected(c.getInt(whenConnected) == 1);
            actionConstraints.setIsCharging(c.getInt(isCharging) == 1);
            actionConstraints.setIsIdle(c.getInt(isIdle) == 1);
            actionConstraints.setIsExact(c.getInt(isExact) == 1);
            actionConstraints.setIsActive(c.getInt(isActive) == 1);
            long absoluteTimeMillis = c.getLong(absoluteTime);
            // A stored 0 becomes a null date, matching how insert and update encode a missing
            // absolute time.
            actionConstraints.setAbsoluteTime((absoluteTimeMillis == 0) ? null : new Date(absoluteTimeMillis));
            actionConstraints.setRelativeTimeMillis(c.getLong(relativeTime));
            actionConstraints.setIsRecurring(c.getInt(isRecurring) == 1);
            actionConstraints.setAction(action);
            actionConstraintsList.add(actionConstraints);
        }
        c.close();
        return actionConstraintsList;
    }
}
