/*
 * Registers customer name cards as "[客户名片" placeholders with a growing invisible suffix, keyed by
 * cid, under type 5. obtainDisplay's six String arguments fill cid, name, coname, post, phone and
 * headHint in that order, and packSpanStr and parseSpanStr carry the same six fields in the same
 * order.
 */
package com.selnotec.main.chatMsg.MsgCopyMgr;

import com.selnotec.main.core.MainApp;

public class CRMNameCardCopyMgr extends BaseCopyMgr{
    public static class CRMNameCardDataHolder extends BaseCopyMgr.DataHolder
    {
        private String m_cid = "";
        private String m_name = "";
        private String m_coname = "";
        private String m_post = "";
        private String m_headHint = "";
        private String m_phone = "";

        @Override
        protected String[] getRawData() {
            // Order must match setRawData.
            return new String[]{m_cid,m_name,m_coname,m_post,m_phone,m_headHint,};
        }

        @Override
        protected void setRawData(String[] rawArray) {

            // Exactly six fields are needed; any other length leaves the holder unchanged, for
            // example when split has dropped an empty trailing headHint.
            if( rawArray != null && rawArray.length == 6 )
            {
                m_cid       = rawArray[0];
                m_name      = rawArray[1];
                m_coname    = rawArray[2];
                m_post      = rawArray[3];
                m_phone     = rawArray[4];
                m_headHint      = rawArray[5];
            }
        }

        void setCid( String str )
        {
            m_cid = str;
        }
        public String getCid()
        {
            return m_cid;
        }

        void setName( String name )
        {
            m_name = name;
        }
        public String getName()
        {
            return m_name;
        }

        void setCoName( String name )
        {
            m_coname = name;
        }
        public String getCoName()
        {
            return m_coname;
        }

        public String getPost() { return m_post; }

        void setPost(String m_post) { this.m_post = m_post; }

        public String getPhone() { return m_phone; }

        void setPhone( String phone ) { this.m_phone = phone; }

        void setHeadHint( String str )
        {
            m_headHint = str;
        }
        public String getHeadHint()
        {
            return m_headHint;
        }

        @Override
        public String toString()
        {
            String str = "CRMNameCardDataHolder cid="+m_cid+",m_name="+m_name+",coname="+m_coname
                         +",post="+m_post+",phone="+m_phone+",m_headHint="+m_headHint;
            return str;
        }
    }

    @Override
    protected void accumulate(Object holder, CopyStats stats)
    {
        // The cast selects the typed overload below, so this does not call itself; a null holder
        // casts without error.
        accumulate((CRMNameCardDataHolder) holder, stats);
    }

    @Override
    protected Object createHolder(Object[] objs) {
        return newCardHolder( objs );
    }

    CRMNameCardCopyMgr(MainApp app)
    {
        // Matches "[客户名片", one or more non-"]" characters, then "]", which covers every display
        // buildDisplay produces.
        super(app, "\\[客户名片[^\\]]+?\\]", 5);
    }

    @Override
    protected String buildKey(Object... objs) {
        // The card id as text; a cid already present returns its existing display.
        return objs[0] + "";
    }

    @Override
    protected String buildDisplay(Object... objs) {
        String display = null;
        // Retries with a longer suffix until the display is unused; if restore already holds the
        // one- and two-character suffixes, the third try is taken.
        do {
            display = String.format("[客户名片%s]", consumeSuffix(true));
        }while ( isDisplayKnown(display) );
        return display;
    }

    /**
     * All six arguments must be Strings or the casts throw ClassCastException.
     */
    protected CRMNameCardDataHolder newCardHolder(Object... objs) {
        CRMNameCardDataHolder holder = new CRMNameCardDataHolder();
        holder.setCid((String) objs[0]);
        holder.setName( (String)objs[1]);
        holder.setCoName( (String)objs[2] );
        holder.setPost( (String)objs[3]);
        holder.setPhone((String)objs[4]);
        holder.setHeadHint((String) objs[5]);

        return holder;
    }

    protected void accumulate(CRMNameCardDataHolder holder, CopyStats stats)
    {
        stats.nameCardCount++;
    }
}
