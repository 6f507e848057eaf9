/*
 * Copy manager for name cards. createDataHolder packs ten card fields into a NameCardDataHolder,
 * which turns itself into and back from a ten-string array through getRawData and setRawData.
 * buildCopyText hands the fields to the base class's obtainDisplay, whose hooks buildKey,
 * buildDisplay and createHolder are implemented here. accumulate counts one name card per holder.
 */
package com.selnotec.main.chatMsg.MsgCopyMgr;

import com.selnotec.main.core.MainApp;

public class NameCardCopyMgr extends BaseCopyMgr {
    /**
     * Holds one copied name card. String fields start as empty strings rather than null, so
     * getRawData yields no null entries unless a setter or setRawData stored one.
     */
    public static class NameCardDataHolder extends DataHolder
    {
        //define copied data
        int m_version = 0;
        int m_uid = 0;
        String m_name; //the copied name;

        String m_digitID;

        boolean m_isComplete = false;

        String m_department;
        String m_job;
        String m_email;
        String m_phone;
        int m_incID = 0;

        public NameCardDataHolder()
        {
            m_name = "";
            m_digitID = "";
            m_department = "";
            m_job = "";
            m_email = "";
            m_phone = "";
        }

        public int getVersion()
        {
            return m_version;
        }

        void setVersion( int vers )
        {
            m_version = vers;
        }

        void setUid( int uid )
        {
            m_uid = uid;
        }

        public int getUid()
        {
            return m_uid;
        }

        void setName( String name )
        {
            m_name = name;
        }

        public String getName()
        {
            return m_name;
        }

        public String getDigitID()
        {
            return m_digitID;
        }

        void setDigitID( String digitID )
        {
            m_digitID = digitID;
        }

        public String getDepartment()
        {
            return m_department;
        }

        void setDepartment( String department )
        {
            m_department = department;
        }

        public boolean getIsComplete()
        {
            return m_isComplete;
        }

        void setIsComplete( boolean isComplete )
        {
            m_isComplete = isComplete;
        }

        public String getJob()
        {
            return m_job;
        }

        void setJob( String job )
        {
            m_job = job;
        }

        public String getEmail()
        {
            return m_email;
        }

        void setEmail( String email )
        {
            m_email = email;
        }

        public String getPhone()
        {
            return m_phone;
        }

        void setPhone( String tel )
        {
            m_phone = tel;
        }

        public int getIncID()
        {
            return m_incID;
        }

        void setIncID( int incID )
        {
            m_incID = incID;
        }

        /**
         * Writes ten entries in a fixed order: version, uid, name, digit ID, completeness flag,
         * department, job, email, phone, inc ID. setRawData reads the same indices, so the two
         * must change together.
         */
        @Override
         protected String[] getRawData()
        {
            return new String[]{String.valueOf( m_version ),
                    String.valueOf( m_uid ),
                    m_name,
                    m_digitID,
                    String.valueOf( m_isComplete ),
                    m_department,
                    m_job,
                    m_email,
                    m_phone,
                    String.valueOf( m_incID )};
        }

        /**
         * Null arrays and arrays not exactly ten long are ignored and leave the holder unchanged.
         * A non-numeric entry at index 0, 1 or 9 makes Integer.valueOf throw
         * NumberFormatException, possibly after some fields were already assigned. Boolean.valueOf
         * gives false for anything but "true" in any case.
         */
        @Override
        protected void setRawData( String[] srcData )
        {
            if ( srcData == null || srcData.length != 10 )
                return;

            m_version = Integer.valueOf( srcData[0] );
            m_uid = Integer.valueOf( srcData[1] );
            m_name = srcData[2];
            m_digitID = srcData[3];
            m_isComplete = Boolean.valueOf( srcData[4] );
            m_department = srcData[5];
            m_job = srcData[6];
            m_email = srcData[7];
            m_phone = srcData[8];
            m_incID = Integer.valueOf( srcData[9] );
        }
    }

    public int mode = 0;
    public String text = null;
    public String label = "";

    @Override
    protected void accumulate(Object holder, CopyStats target) {
        countHolder((NameCardDataHolder) holder, target);
    }

    @Override
    protected Object createHolder(Object[] params) {
        return createDataHolder(params);
    }

    /**
     * Passes 0 as the base constructor's third argument, the same number
     * CopyMgrHub.dispatchMessage routes to NameCardSegPacker.
     */
    NameCardCopyMgr(MainApp app)
    {
        super( app, "", 0 );
    }

    /**
     * The fields after key come in the order createDataHolder reads its params, version first and
     * incID last.
     */
    public String buildCopyText(String key, int version, int uid, String name, String digitId,
                                boolean isComplete, String department, String job, String email, String phone, int incID )
    {
        return obtainDisplay(key, version, uid, name, digitId, isComplete, department, job, email, phone, incID);
    }

    /**
     * In the params layout that createDataHolder reads, index 3 is the digit ID, so the key is the
     * digit ID string as given.
     */
    @Override
    protected String buildKey(Object... params) {
        return (String)params[3];
    }

    /**
     * Loops, taking a new suffix from consumeSuffix(true) on every pass, until isDisplayKnown
     * returns false for the formatted text; params are not read.
     */
    @Override
    protected String buildDisplay(Object... params) {
        String texts = "";
        do {
            texts = String.format("", consumeSuffix(true));
        } while(isDisplayKnown(texts));

        return texts;
    }

    /**
     * Casts follow the fixed layout. A wrong type at any index throws ClassCastException, and a
     * null at index 0, 1, 4 or 9 throws NullPointerException on unboxing.
     */
    protected NameCardDataHolder createDataHolder( Object...params )
    {
        NameCardDataHolder oNameCardHolder = new NameCardDataHolder();

        oNameCardHolder.setVersion( (int)params[0] );
        oNameCardHolder.setUid( (int)params[1] );
        oNameCardHolder.setName( (String) params[2] );

        oNameCardHolder.setDigitID( (String) params[3] );
        oNameCardHolder.setIsComplete( (Boolean) params[4] );

        oNameCardHolder.setDepartment( (String) params[5] );
        oNameCardHolder.setJob( (String) params[6] );
        oNameCardHolder.setEmail( (String) params[7] );
        oNameCardHolder.setPhone( (String) params[8] );
        oNameCardHolder.setIncID( (int)params[9] );

        return oNameCardHolder;
    }

    /**
     * Every holder adds exactly one to nameCardCount, whatever its fields hold.
     */
    protected void countHolder( NameCardDataHolder holder, BaseCopyMgr.CopyStats counts)
    {
        counts.nameCardCount ++;
    }
}
