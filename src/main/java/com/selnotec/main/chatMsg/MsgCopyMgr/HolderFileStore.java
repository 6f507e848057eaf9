/*
 * Persists single objects with Java serialization under a "holder" directory inside the app's
 * files directory, one file per object name. saveObject writes or overwrites the file and
 * loadObject reads it back by the same name. Errors are printed or swallowed rather than thrown,
 * so callers notice a failure only as a null from loadObject.
 */
package com.selnotec.main.chatMsg.MsgCopyMgr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class HolderFileStore
{
    public static void saveObject(Context context, String objName, Object obj)
    {
        File fileDir = context.getFilesDir();
        File objectDir = new File(fileDir, "holder");

        // The directory is created on first save; loadObject does not create it and relies on a
        // missing file producing null.
        if (!objectDir.exists())
        {
            objectDir.mkdirs();
        }

        File objFile = new File(objectDir, objName);

        ObjectOutputStream objOutput = null;
        try
        {
            objOutput = new ObjectOutputStream(new FileOutputStream(objFile));
            objOutput.writeObject(obj);
            objOutput.flush();
            objOutput.close();
        }
        catch ( FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch ( IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // This close also runs when the stream constructor or writeObject throws, so the file
            // is released on failure; after the close in the try block it is a second call, which
            // a closed stream ignores.
            if (objOutput != null)
            {
                try
                {
                    objOutput.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the deserialized object, or null when the file is absent, unreadable or names a
     * class that cannot be found; callers must cast and handle null.
     */
    public static Object loadObject(String objName, Context context )
    {
        File fileDir = context.getFilesDir();
        File objectDir = new File(fileDir, "holder");
        File objFile = new File(objectDir, objName);

        ObjectInputStream objInput = null;
        try
        {
            objInput = new ObjectInputStream(new FileInputStream(objFile));
            return objInput.readObject();
        }
        catch ( FileNotFoundException e)
        {
        }
        catch ( IOException e)
        {
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (objInput != null)
            {
                try
                {
                    objInput.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
