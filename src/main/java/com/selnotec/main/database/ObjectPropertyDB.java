/*
 * Registers the object_property table with the base class: one row per hash key, which is the
 * primary key, holding an integer webfile_list_incre_time written through a replace statement.
 */
package com.selnotec.main.database;

public class ObjectPropertyDB extends DbBase
{
    public ObjectPropertyDB(CCDatabaseManager sqLiteHelper)
    {
        super(sqLiteHelper, "object_property", "create table if not exists object_property (hashkey nvarchar(256) primary key, webfile_list_incre_time integer );", "replace into object_property values (?,?)", 0, ObjectPropertyDB.class.getName());
    }

    private static int hashKeyIndex;
    private static int webfileListIncreTimeIndex;
}
