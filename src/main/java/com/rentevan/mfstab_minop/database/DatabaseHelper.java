/*
 * Keeps employee records (emp_details) and timestamped transaction records (emp_transaction) in an
 * on-device SQLite file. Each method opens the database, runs one query, update or delete, maps
 * the cursor rows into RegisterDataModel or clsTransactionRequest objects, and closes the cursor
 * and database before returning. The TEXT column isUpload acts as a pending flag: reads select
 * rows holding "0", updateEmployee sets a row back to "0", and deleteUploadedTransactions removes
 * transactions holding "1". updateEmployee also posts a message to UserListActivity.uiHandler, so
 * a list screen that is showing can refresh the changed employee.
 */
package com.rentevan.mfstab_minop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Message;
import android.util.Log;

import com.rentevan.mfstab_minop.UserListActivity;
import com.rentevan.mfstab_minop.model.RegisterDataModel;
import com.rentevan.mfstab_minop.model.clsTransactionRequest;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private static final String logTag = null;
    /**
     * File name and schema version handed to SQLiteOpenHelper; raising databaseVersion makes the
     * helper call onUpgrade on devices that hold the older file.
     */
    private static String databaseName="MFSTAB.db";
    private static int databaseVersion=2;
    Context context;

    /**
     * The null factory selects the default cursor type; the database file is not opened or created
     * until the first getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHelper(Context thecontext)
    {
        super(thecontext, databaseName, null, databaseVersion);
        context = thecontext;
    }

    /**
     * Returns one employee still waiting for upload, or null when none is pending; with no ORDER
     * BY, SQLite decides which pending row comes first. It maps the image blobs but not isUpload
     * or isEngineDataAvailable.
     */
    public RegisterDataModel getFirstPendingEmployee() {
        SQLiteDatabase db = getWritableDatabase();
        RegisterDataModel detail = null;
        // isUpload has TEXT affinity, so SQLite converts the literal 0 to '0' before comparing,
        // and rows stored as the string "0" match.
        String query = "SELECT * FROM emp_details Where isUpload = 0 LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        // On an empty result detail stays null, so callers must check for null before reading
        // fields.
        if (cursor != null && cursor.getCount() > 0)
        {
            if(cursor.moveToFirst()){
                detail = new RegisterDataModel();
                detail.id = cursor.getInt(cursor.getColumnIndex("id"));
                detail.empId = cursor.getString(cursor.getColumnIndex("empId"));
                detail.empName = cursor.getString(cursor.getColumnIndex("empName"));
                detail.Email = cursor.getString(cursor.getColumnIndex("empEmail"));
                detail.image_name_left = cursor.getBlob(cursor.getColumnIndex("Image_name_left"));
                detail.image_name_right = cursor.getBlob(cursor.getColumnIndex("Image_name_right"));
                detail.image_name_left_ics = cursor.getBlob(cursor.getColumnIndex("Image_name_left_ICS"));
                detail.image_name_right_ics = cursor.getBlob(cursor.getColumnIndex("Image_name_right_ICS"));
                detail.image_user = cursor.getBlob(cursor.getColumnIndex("empPhoto"));
            }
        }
        // Cursor and database are closed in separate try blocks so a failure closing the cursor
        // still lets the database close.
        try {
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            db.close();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return detail;
    }

    /**
     * Finds an employee by the bound empId and returns null when none matches; because empId is
     * not unique, only the first matching row is mapped. Unlike getFirstPendingEmployee it also
     * fills isUpload.
     */
    public RegisterDataModel getEmployeeDetails(String emp_id) {
        SQLiteDatabase db = getWritableDatabase();
        RegisterDataModel detail = null;
        Cursor cursor = db.query("emp_details", null, "empId=?", new String[]{emp_id}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                detail = new RegisterDataModel();
                detail.id = cursor.getInt(cursor.getColumnIndex("id"));
                detail.empId = cursor.getString(cursor.getColumnIndex("empId"));
                detail.empName = cursor.getString(cursor.getColumnIndex("empName"));
                detail.Email = cursor.getString(cursor.getColumnIndex("empEmail"));
                detail.image_name_left = cursor.getBlob(cursor.getColumnIndex("Image_name_left"));
                detail.image_name_right = cursor.getBlob(cursor.getColumnIndex("Image_name_right"));
                detail.image_name_left_ics = cursor.getBlob(cursor.getColumnIndex("Image_name_left_ICS"));
                detail.image_name_right_ics = cursor.getBlob(cursor.getColumnIndex("Image_name_right_ICS"));
                detail.image_user = cursor.getBlob(cursor.getColumnIndex("empPhoto"));
                detail.isUpload = cursor.getString(cursor.getColumnIndex("isUpload"));
            }
        }
        try {
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            db.close();
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return detail;

    }

    /**
     * Keyset paging over pending transactions: returns at most 10 rows with isUpload 0 and id
     * greater than the argument. To get the next batch, pass the highest Id from the previous one,
     * for example 0, then the largest Id returned; an empty list means nothing is left.
     */
    public ArrayList<clsTransactionRequest> getTransactionsAfter(int id) {

        ArrayList<clsTransactionRequest> data = new ArrayList<>();
        // id is an int, so concatenating it can only add digits and a minus sign to the SQL.
        String selectQuery = "SELECT * FROM emp_transaction where isUpload = 0 and id > "+ id +" LIMIT 10";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // moveToFirst is false on an empty result, so the method returns an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            do {
                clsTransactionRequest transaction = new clsTransactionRequest();
                transaction.Id = cursor.getInt(cursor.getColumnIndex("id"));
                transaction.EmpId = cursor.getString(cursor.getColumnIndex("empId"));
                transaction.DeviceId = cursor.getString(cursor.getColumnIndex("DeviceId"));
                transaction.InOutTime = cursor.getString(cursor.getColumnIndex("InOutTime"));
                transaction.EmpName = cursor.getString(cursor.getColumnIndex("empName"));

                transaction.EmpPhoto = cursor.getBlob(cursor.getColumnIndex("empPhoto"));
                transaction.isUpload = cursor.getString(cursor.getColumnIndex("isUpload"));
                data.add(transaction);

            } while (cursor.moveToNext());
        }

        try {
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            db.close();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return data;

    }

    /**
     * searchType 1 matches the search text anywhere in empId or empName with no row limit; 2
     * returns the next 10 rows after afterId; any other value returns the whole table. Only
     * empPhoto is read from the image columns. Example: databaseSearch "12" becomes "%12%", which
     * matches empId "A123"; % or _ typed by the user also act as wildcards.
     */
    public ArrayList<RegisterDataModel> getEmployeeList(int searchType, String databaseSearch, int afterId) {

        ArrayList<RegisterDataModel> empData = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        String selection = null;
        String[] selectionArgs = null;
        String limit = null;
        Cursor cursor;
        if (searchType == 1){
            selection =  "empId LIKE ? or empName LIKE ?" ;
            selectionArgs = new String[] {"%" + databaseSearch + "%","%" + databaseSearch + "%" };
            // limit is still null in this branch, so every match is returned.
            cursor = db.query("emp_details", null, selection, selectionArgs, null, null,
                    null, limit);
        }
        else if (searchType == 2){
            // afterId is compared with the id column, so callers pass the last id already shown,
            // not a page number.
            selection = "id >? ";
            selectionArgs = new String[]{String.valueOf(afterId)};
            limit = "10";
            cursor = db.query("emp_details", null, selection, selectionArgs, null, null,
                    null, limit);

        }
        else{
            // Null selection and arguments select every row of emp_details.
            cursor = db.query("emp_details", null, selection, selectionArgs, null, null, null);
        }

        if (cursor.moveToFirst()) {

            do {
                RegisterDataModel detail = new RegisterDataModel();
                detail.id = cursor.getInt(cursor.getColumnIndex("id"));
                detail.empId = cursor.getString(cursor.getColumnIndex("empId"));
                detail.empName = cursor.getString(cursor.getColumnIndex("empName"));
                detail.Email = cursor.getString(cursor.getColumnIndex("empEmail"));
                detail.isUpload = cursor.getString(cursor.getColumnIndex("isUpload"));
                detail.isEngineDataAvailable = cursor.getString(cursor.getColumnIndex("isEngineDataAvailable"));
                detail.image_user = cursor.getBlob(cursor.getColumnIndex("empPhoto"));
                empData.add(detail);

            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            db.close();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return empData;
    }


    /**
     * Overwrites name, the four image blobs, photo and isEngineDataAvailable for every row with
     * that empId; null fields in detail are written as NULL. empEmail and empId are left
     * unchanged. isUpload is reset to "0", so the row counts as pending again and
     * getFirstPendingEmployee can return it.
     */
    public void updateEmployee(RegisterDataModel detail, String empId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("empName", detail.empName );
        values.put("Image_name_left_ICS", detail.image_name_left_ics );
        values.put("Image_name_right_ICS", detail.image_name_right_ics );
        values.put("Image_name_left", detail.image_name_left );
        values.put("Image_name_right", detail.image_name_right);
        values.put("empPhoto", detail.image_user);
        values.put("isUpload","0");
        values.put("isEngineDataAvailable",detail.isEngineDataAvailable);

        Log.d("values", values.toString());
        // empId is not unique in the schema, so every row with that empId is updated. updatedRows is
        // the number of rows changed, 0 when none match.
        int updatedRows = db.update("emp_details", values, "empId = ?", new String[]{empId});
        // Message code 100 carries the same detail object to the UI thread; it is sent even when
        // updatedRows is 0, and is skipped only when no handler is set.
        if(UserListActivity.uiHandler != null) {
            Message messageToBeDisplayed = Message.obtain();
            messageToBeDisplayed.what = 100;
            messageToBeDisplayed.obj = detail;
            UserListActivity.uiHandler.sendMessage(messageToBeDisplayed);
        }
        try {
            db.close();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        Log.d("success", String.valueOf(updatedRows));
    }


    /**
     * Same lookup as getEmployeeDetails but maps only the basic fields and the photo; the null
     * projection still makes SQLite return every column, blobs included.
     */
    public RegisterDataModel getEmployeeBasic(String empId) {
        SQLiteDatabase db = getWritableDatabase();
        RegisterDataModel detail = null;
        Cursor cursor = db.query("emp_details", null, "empId=?", new String[]{empId}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if(cursor.moveToFirst()) {
                detail = new RegisterDataModel();
                detail.id = cursor.getInt(cursor.getColumnIndex("id"));
                detail.empId = cursor.getString(cursor.getColumnIndex("empId"));
                detail.empName = cursor.getString(cursor.getColumnIndex("empName"));
                detail.Email = cursor.getString(cursor.getColumnIndex("empEmail"));
                detail.image_user = cursor.getBlob(cursor.getColumnIndex("empPhoto"));
                detail.isUpload = cursor.getString(cursor.getColumnIndex("isUpload"));
            }
        }
        try {
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            db.close();
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return detail;

    }

    /**
     * isLatest 1 returns the row with the highest id whatever its upload state; any other value
     * returns one pending row. Returns null when the table has no matching row.
     */
    public clsTransactionRequest getTransaction(int isLatest){
        clsTransactionRequest transaction = null;
        String query = "";

        if(isLatest == 1) {
            query  = "SELECT * FROM emp_transaction ORDER BY id DESC LIMIT 1";
        } else {
            query  = "SELECT * FROM emp_transaction Where isUpload = 0 LIMIT 1";
        }
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                transaction = new clsTransactionRequest();
                // Column 0 is id because SELECT * returns columns in CREATE TABLE order.
                transaction.Id = cursor.getInt(0);
                transaction.EmpId = cursor.getString(cursor.getColumnIndex("empId"));
                transaction.DeviceId = cursor.getString(cursor.getColumnIndex("DeviceId"));
                transaction.InOutTime = cursor.getString(cursor.getColumnIndex("InOutTime"));
            }
        }
        try {
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            db.close();
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return transaction;
    }


    /**
     * Delete All Records
     */
    public void deleteAllEmployees() {
        // A null where clause deletes every employee row. AUTOINCREMENT keeps its counter, so new
        // rows get ids above the deleted ones. getReadableDatabase hands back the writable
        // database when it can open one, which the delete requires; exceptions are printed and not
        // passed on.
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selection = null;
            String[] selectionArgs = null;
            db.delete("emp_details", selection, selectionArgs);
            db.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Removes only transactions flagged "1"; pending rows flagged "0" stay for a later upload.
     */
    public void deleteUploadedTransactions() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selection = "isUpload=?" ;
            String[] selectionArgs = new String[]{"1"};
            db.delete("emp_transaction", selection, selectionArgs);
            db.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Delete single row by empId
     */
    public void deleteEmployee(String emp_id) {
        // Deletes every row with that empId, since empId is not unique.
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selection = "empId=?" ;
            String[] selectionArgs = new String[]{emp_id};
            db.delete("emp_details", selection, selectionArgs);
            db.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Gets the count by loading every column of every row into a cursor and reading getCount; an
     * empty table leaves 0.
     */
    public int getEmployeeCount() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query("emp_details",null,null,null,null, null,null);
        int empCount =0;
        try {
            if (cursor != null ) {
                if (cursor.getCount() > 0){
                    empCount = cursor.getCount();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return empCount;
    }

    public int getPendingTransactionCount() {
        SQLiteDatabase db = getWritableDatabase();
        // The bound "0" is a string, matching the TEXT values isUpload holds.
        Cursor cursor = db.query("emp_transaction",null,"isUpload=?",new String[]{"0"},null,null,null);
        int transactionCount =0;
        try {
            if (cursor != null ) {
                if (cursor.getCount() > 0){
                    transactionCount = cursor.getCount();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return transactionCount;
    }

    /**
     * Lists employees whose isEngineDataAvailable is "0" and whose two ICS images are both set.
     * Only id, empId and the two ICS blobs are filled. If reading fails partway, the rows mapped
     * so far are returned.
     */
    public ArrayList<RegisterDataModel> getEmployeesWithoutEngineData() {
        ArrayList<RegisterDataModel> empData = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("emp_details",null, "isEngineDataAvailable=? AND Image_name_left_ICS" +
                            " IS NOT NULL AND Image_name_right_ICS IS NOT NULL ",
                    new String[]{"0"},null,null,null);
            if(cursor.moveToFirst()) {
                do {
                    RegisterDataModel detail = new RegisterDataModel();
                    detail.id = cursor.getInt(cursor.getColumnIndex("id"));
                    detail.empId = cursor.getString(cursor.getColumnIndex("empId"));
                    detail.image_name_left_ics = cursor.getBlob(cursor.getColumnIndex("Image_name_left_ICS"));
                    detail.image_name_right_ics = cursor.getBlob(cursor.getColumnIndex("Image_name_right_ICS"));
                    empData.add(detail);
                } while (cursor.moveToNext());
            }

        }catch (Exception ex){
            // ignored; the rows read so far are returned
        } finally {
            try {
                assert cursor != null;
                cursor.close();
            }catch (Exception ex){
                ex.printStackTrace();
            }
            try {
                db.close();
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return empData;
    }

    /**
     * Counts emp_details rows whose left ICS image column is not NULL and not equal to the bound
     * empty string; 0 when none match or the query fails.
     */
    public int getLeftIcsImageCount() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        int imageCount =0;
        try {
            cursor = db.query("emp_details",null,
                    "Image_name_left_ICS IS NOT NULL AND Image_name_left_ICS !=? ",
                    new String[]{""},null,null,null);
            if (cursor != null ) {
                if (cursor.getCount() > 0){
                    imageCount = cursor.getCount();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        } finally {
            assert cursor != null;
            cursor.close();
            db.close();
        }
        return imageCount;
    }

    /**
     * Same count as getLeftIcsImageCount, applied to the right ICS image column.
     */
    public int getRightIcsImageCount() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        int imageCount =0;
        try {
            cursor = db.query("emp_details",null,
                    "Image_name_right_ICS IS NOT NULL AND Image_name_right_ICS !=? ",
                    new String[]{""},null,null,null);
            if (cursor != null ) {
                if (cursor.getCount() > 0){
                    imageCount = cursor.getCount();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        } finally {
            assert cursor != null;
            cursor.close();
            db.close();
        }
        return imageCount;
    }

    /**
     * Runs once, when the database file does not exist yet. empId carries no UNIQUE constraint,
     * which is why lookups take the first match and updates and deletes hit every match. isUpload
     * and isEngineDataAvailable are TEXT, so the code stores and compares them as the strings "0"
     * and "1".
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String DATABASE_CREATE_EMP_DETAILS = "CREATE TABLE emp_details (id INTEGER PRIMARY KEY AUTOINCREMENT, cardId TEXT, empId TEXT, empName TEXT, empEmail TEXT, Image_name_left BLOB, Image_name_right BLOB, Image_name_left_ICS BLOB, Image_name_right_ICS BLOB, empPhoto BLOB, isEngineDataAvailable TEXT, isUpload TEXT );";
        db.execSQL(DATABASE_CREATE_EMP_DETAILS);

        String DATABASE_CREATE_EMP_TRANSACTION = "CREATE TABLE emp_transaction (id INTEGER PRIMARY KEY AUTOINCREMENT, empId TEXT, empName TEXT, empPhoto BLOB, DeviceId TEXT, InOutTime TEXT,isUpload TEXT );";

        db.execSQL(DATABASE_CREATE_EMP_TRANSACTION);
    }

    /**
     * Called when the stored version is lower than databaseVersion; the body is empty, so the
     * existing tables are kept as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
    }

}
