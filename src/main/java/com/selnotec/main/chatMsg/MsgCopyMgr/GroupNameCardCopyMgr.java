/*
 * Registers group name cards as "[群名片" placeholders with a growing invisible suffix, keyed by gid,
 * under type 4. Holders carry gid, name and hostname, with gid stored as decimal text when packed
 * and parsed. getDisplayForGroup is the entry point for registering a card.
 */
package com.selnotec.main.chatMsg.MsgCopyMgr;

import com.selnotec.main.core.MainApp;

public class GroupNameCardCopyMgr extends BaseCopyMgr{

    public int typeId = 0;
    public String selectedName = null;

    public static class GroupNameCardDataHolder extends BaseCopyMgr.DataHolder
    {
        int m_gid = 0;
        String m_name = "";
        String m_hostname = "";

        @Override
        protected String[] getRawData() {
            // Order must match setRawData.
            return new String[]{ String.valueOf(m_gid), m_name, m_hostname };
        }

        @Override
        protected void setRawData(String[] rawArray) {
            // Exactly three fields are needed; a non-numeric first field makes Integer.valueOf
            // throw NumberFormatException.
            if( rawArray != null && rawArray.length == 3 )
            {
                m_gid = Integer.valueOf(rawArray[0]);
                m_name = rawArray[1];
                m_hostname = rawArray[2];
            }
        }

        void setGid(int gid)
        {
            m_gid = gid;
        }
        public int getGid()
        {
            return m_gid;
        }

        void setName( String name )
        {
            m_name = name;
        }
        public String getName()
        {
            return m_name;
        }

        void setHostName( String name )
        {
            m_hostname = name;
        }
        public String getHostName()
        {
            return m_hostname;
        }
    }

    @Override
    protected void accumulate(Object holder, BaseCopyMgr.CopyStats stats)
    {
        accumulate((GroupNameCardDataHolder) holder, stats);
    }

    @Override
    protected Object createHolder(Object[] objs) {
        return newGroupHolder( objs );
    }

    GroupNameCardCopyMgr(MainApp app)
    {
        super(app, "\\[群名片[^\\]]+?\\]", 4);
    }

    public String getDisplayForGroup(String ownerKey, int gid, String name, String hostname)
    {
        // A gid already registered returns its existing display, even if name or hostname differ.
        return obtainDisplay( ownerKey, gid, name, hostname );
    }

    @Override
    protected String buildKey(Object... objs) {
        return objs[0] + "";
    }

    @Override
    protected String buildDisplay(Object... objs) {
        String display = null;
        do {
            // Retries with a longer suffix until the display is unused, as for customer cards.
            display = String.format("[群名片%s]", consumeSuffix(true));
        }while ( isDisplayKnown(display) );
        return display;
    }

    protected GroupNameCardDataHolder newGroupHolder(Object... objs) {
        GroupNameCardDataHolder holder = new GroupNameCardDataHolder();
        // objs[0] must be an Integer; getDisplayForGroup's int argument is autoboxed to one.
        holder.setGid((Integer)objs[0]);
        holder.setName( (String)objs[1]);
        holder.setHostName( (String)objs[2]);

        return holder;
    }

    protected void accumulate(GroupNameCardDataHolder holder, BaseCopyMgr.CopyStats stats)
    {
        stats.nameCardCount++;
    }
}
