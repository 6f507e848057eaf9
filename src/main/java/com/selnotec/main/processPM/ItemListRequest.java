/*
 * Describes item-list requests whose fields live in the inherited m_bundle in three key shapes.
 * Fixed keys look like "/29/". Per-row keys join a prefix and a row offset, such as "/6/2".
 * Per-cell keys join the offset, a prefix and an index, such as "2/11/0". Every factory goes
 * through create, which passes the fixed base value 29 to the constructor and then sets a
 * sub-command, so the createX helpers differ in that sub-command and in which keys they fill.
 * populateFrom writes one row of ShareItem data per call, so a multi-row request calls it once per
 * offset, and fromBundle wraps a received bundle so the same getters can read it back.
 */
package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ShareItem;
import com.selnotec.main.widget.ccenum.BooleanExtended;

public class ItemListRequest extends TypedProcessMessage
{
    // kinds
    public static int KIND_ONE = 1;
    public static int KIND_TWO = 2;
    public static int KIND_THREE = 3;
    public static int KIND_FOUR = 4;

    // create
    public static ItemListRequest create(int subCMD)
    {
        // 29 goes to the base constructor and the argument is stored separately as the
        // sub-command, and every factory below builds on this.
        final ItemListRequest itemListRequest = new ItemListRequest(29);
        itemListRequest.setSubCMD(subCMD);

        return itemListRequest;
    }

    public static ItemListRequest fromBundle(Bundle bundle)
    {
        return new ItemListRequest(bundle);
    }

    // constructor
    private ItemListRequest(int subCMD)
    {
        super(subCMD);
    }

    /**
     * Wraps a received bundle, so row and cell getters read whatever offsets and indexes the
     * sender wrote.
     */
    private ItemListRequest(Bundle bundle)
    {
        super(bundle);
    }

    // create with values
    public static ItemListRequest createWithValues(int itemId, int itemCount, int itemSize)
    {
        // Sub-command 0, with the three arguments stored in order under the mode, id and count
        // keys, so a reader calls getMode, getId and getCount to recover itemId, itemCount and
        // itemSize.
        final ItemListRequest itemListRequest = create(0);

        itemListRequest.setMode(itemId);
        itemListRequest.setId(itemCount);
        itemListRequest.setCount(itemSize);

        return itemListRequest;
    }

    // create with slots
    public static ItemListRequest createWithSlots(int itemId, int itemCount, int itemSize)
    {
        // Fills the same three keys as createWithValues, and only the sub-command (1 instead of 0)
        // tells the two apart.
        final ItemListRequest itemListRequest = create(1);

        itemListRequest.setMode(itemId);
        itemListRequest.setId(itemCount);
        itemListRequest.setCount(itemSize);

        return itemListRequest;
    }

    // create by id
    public static ItemListRequest createById(int id)
    {
        // Sub-command 2 carrying only the id; mode and count read as 0 on the receiving side.
        final ItemListRequest itemListRequest = create(2);

        itemListRequest.setId(id);

        return itemListRequest;
    }

    // create with flag
    public static ItemListRequest createWithFlag(int id, boolean flag)
    {
        // Sub-command 5 with the flag under "/3/" and the id under the mode key; setFlagged is
        // private, so this is the only way to set the flag.
        final ItemListRequest itemListRequest = create(5);

        itemListRequest.setFlagged(flag);
        itemListRequest.setMode(id);

        return itemListRequest;
    }

    // create named
    public static ItemListRequest createNamed(String name)
    {
        // Sub-commands 7, 8 and 9 all store their string under the host key "/22/", so a reader
        // must check the sub-command to know whether it holds a name, a tag or a label.
        final ItemListRequest itemListRequest = create(7);

        itemListRequest.setHost(name);

        return itemListRequest;
    }

    // tagged
    public static ItemListRequest createTagged(String tag)
    {
        final ItemListRequest itemListRequest = create(8);

        itemListRequest.setHost(tag);

        return itemListRequest;
    }

    // labeled
    public static ItemListRequest createLabeled(String label)
    {
        final ItemListRequest itemListRequest = create(9);

        itemListRequest.setHost(label);

        return itemListRequest;
    }

    // create with options
    public static ItemListRequest createWithOptions(int id, boolean sortable, boolean grouped, int size)
    {
        // Sub-command 11, with the arguments stored in order under mode, editable, visible and
        // timeout, so getTimeout returns the size argument.
        final ItemListRequest itemListRequest = create(11);

        itemListRequest.setMode(id);
        itemListRequest.setEditable(sortable);
        itemListRequest.setVisible(grouped);
        itemListRequest.setTimeout(size);

        return itemListRequest;
    }

    // create with code
    public static ItemListRequest createWithCode(int id)
    {
        // createWithCode (12) and createWithType (10) store the same id under the mode key and
        // differ only in sub-command.
        final ItemListRequest itemListRequest = create(12);

        itemListRequest.setMode(id);

        return itemListRequest;
    }

    // with type
    public static ItemListRequest createWithType(int id)
    {
        final ItemListRequest itemListRequest = create(10);

        itemListRequest.setMode(id);

        return itemListRequest;
    }

    // populate from shared item
    public void populateFrom(int offset, ShareItem shareItem)
    {
        // Row keys end with the offset, so offset 2 writes the kind to "/6/2", the count to
        // "/7/2", the title to "/8/2" and formatAddress() to "/9/2".
        setScore(offset, shareItem.getKind());
        setWeight(offset, shareItem.getCount());
        setLabel(offset, shareItem.getTitle());
        setNote(offset, shareItem.formatAddress());

        final UniqueList<String> items = shareItem.getItems();
        // A null item list counts as zero cells, so the row gets rank 0 and no cell keys.
        final int cellCount = items == null ? 0 : shareItem.getItems().size();

        // The cell count is stored as the row's rank so a reader knows how many getCell indexes to
        // read. For example, three items at offset 2 give rank 3 and cells "2/11/0" to "2/11/2".
        setRank(offset, cellCount);

        for (int index = 0; index < cellCount; index++)
        {
            setCell(offset, index, shareItem.getItems().get(index));
        }
    }

    // id
    public void setId(int id)
    {
        m_bundle.putInt("/1/", id);
    }

    public int getId()
    {
        return m_bundle.getInt("/1/");
    }

    // count
    public void setCount(int count)
    {
        m_bundle.putInt("/2/", count);
    }

    public int getCount()
    {
        return m_bundle.getInt("/2/");
    }

    // flag
    private void setFlagged(boolean flag)
    {
        m_bundle.putBoolean("/3/", flag);
    }

    public boolean isFlagged()
    {
        return m_bundle.getBoolean("/3/");
    }

    // value at
    public void setValueAt(int index, int value)
    {
        // Indexed without a row offset, so index 3 writes "/4/3". getValueAt's explicit default 0
        // matches what getInt returns for an absent key.
        m_bundle.putInt("/4/" + index, value);
    }

    public int getValueAt(int index)
    {
        return m_bundle.getInt("/4/" + index, 0);
    }

    // item at
    public void setEntry(int offset, int index, int item)
    {
        // Two-level key: offset 1 and index 4 give "1/5/4", so each row keeps its own set of
        // entries.
        m_bundle.putInt(Integer.toString(offset) + "/5/" + index, item);
    }

    public int getEntry(int offset, int index)
    {
        return m_bundle.getInt(Integer.toString(offset) + "/5/" + index);
    }

    // score
    private void setScore(int offset, int score)
    {
        // The per-row setters for score, note, rank and cell are private and reached only through
        // populateFrom, while weight and label stay public.
        m_bundle.putInt("/6/" + offset, score);
    }

    public int getScore(int offset)
    {
        return m_bundle.getInt("/6/" + offset);
    }

    // weight
    public void setWeight(int offset, int weight)
    {
        m_bundle.putInt("/7/" + offset, weight);
    }

    public int getWeight(int offset)
    {
        return m_bundle.getInt("/7/" + offset);
    }

    // label
    public void setLabel(int offset, String label)
    {
        m_bundle.putString("/8/" + offset, label);
    }

    public String getLabel(int offset)
    {
        return m_bundle.getString("/8/" + offset);
    }

    // note
    private void setNote(int offset, String note)
    {
        m_bundle.putString("/9/" + offset, note);
    }

    public String getNote(int offset)
    {
        return m_bundle.getString("/9/" + offset);
    }

    // rank
    private void setRank(int offset, int rank)
    {
        m_bundle.putInt("/10/" + offset, rank);
    }

    public int getRank(int offset)
    {
        return m_bundle.getInt("/10/" + offset);
    }

    // cell at
    private void setCell(int offset, int index, String item)
    {
        m_bundle.putString(Integer.toString(offset) + "/11/" + index, item);
    }

    /**
     * Offset first, then "/11/", then the index, and the result is null for any cell never
     * written.
     */
    public String getCell(int offset, int index)
    {
        return m_bundle.getString(Integer.toString(offset) + "/11/" + index);
    }

    // size
    public void setSize(int size)
    {
        m_bundle.putInt("/12/", size);
    }

    public int getSize()
    {
        return m_bundle.getInt("/12/");
    }

    // alias
    public void setAlias(int id, String alias)
    {
        // Keys "/13/" to "/20/" take the id argument as a suffix, so setAlias(5, ...) writes
        // "/13/5", and each getter returns null for an id never set.
        m_bundle.putString("/13/" + id, alias);
    }

    public String getAlias(int id)
    {
        return m_bundle.getString("/13/" + id);
    }

    // icon
    public void setIcon(int id, String icon)
    {
        m_bundle.putString("/14/" + id, icon);
    }

    public String getIcon(int id)
    {
        return m_bundle.getString("/14/" + id);
    }

    // color
    public void setColor(int id, String color)
    {
        m_bundle.putString("/15/" + id, color);
    }

    public String getColor(int id)
    {
        return m_bundle.getString("/15/" + id);
    }

    // hint
    public void setHint(int id, String hint)
    {
        m_bundle.putString("/16/" + id, hint);
    }

    public String getHint(int id)
    {
        return m_bundle.getString("/16/" + id);
    }

    // caption
    public void setCaption(int id, String caption)
    {
        m_bundle.putString("/17/" + id, caption);
    }

    public String getCaption(int id)
    {
        return m_bundle.getString("/17/" + id);
    }

    // prefix
    public void setPrefix(int id, String prefix)
    {
        m_bundle.putString("/18/" + id, prefix);
    }

    public String getPrefix(int id)
    {
        return m_bundle.getString("/18/" + id);
    }

    // suffix
    public void setSuffix(int id, String suffix)
    {
        m_bundle.putString("/19/" + id, suffix);
    }

    public String getSuffix(int id)
    {
        return m_bundle.getString("/19/" + id);
    }

    // extra
    public void setExtra(int id, String extra)
    {
        m_bundle.putString("/20/" + id, extra);
    }

    public String getExtra(int id)
    {
        return m_bundle.getString("/20/" + id);
    }

    // items
    public void setItems(String[] items)
    {
        m_bundle.putStringArray("/21/", items);
    }

    public String[] getItems()
    {
        // Returns null when nothing was stored under "/21/".
        return m_bundle.getStringArray("/21/");
    }

    // host
    public void setHost(String host)
    {
        // Shared by createNamed, createTagged and createLabeled, so its meaning depends on the
        // sub-command.
        m_bundle.putString("/22/", host);
    }

    public String getHost()
    {
        return m_bundle.getString("/22/");
    }

    // path
    public void setPath(String path)
    {
        // The path key is "/32/" while its neighbours run from "/22/" to "/33/", so a new fixed
        // key needs a number outside that run.
        m_bundle.putString("/32/", path);
    }

    public String getPath()
    {
        return m_bundle.getString("/32/");
    }

    // port
    public void setPort(int port)
    {
        m_bundle.putInt("/23/", port);
    }

    public int getPort()
    {
        return m_bundle.getInt("/23/");
    }

    // user
    public void setUser(String user)
    {
        m_bundle.putString("/24/", user);
    }

    public String getUser()
    {
        return m_bundle.getString("/24/");
    }

    // retry
    public void setRetry(int retry)
    {
        m_bundle.putInt("/25/", retry);
    }

    public int getRetry()
    {
        return m_bundle.getInt("/25/");
    }

    // timeout
    public void setTimeout(int timeout)
    {
        m_bundle.putInt("/26/", timeout);
    }

    public int getTimeout()
    {
        return m_bundle.getInt("/26/");
    }

    // visible
    public void setVisible(boolean visible)
    {
        m_bundle.putBoolean("/27/", visible);
    }

    public boolean isVisible()
    {
        return m_bundle.getBoolean("/27/");
    }

    // editable
    public void setEditable(boolean editable)
    {
        m_bundle.putBoolean("/28/", editable);
    }

    public boolean isEditable()
    {
        return m_bundle.getBoolean("/28/");
    }

    // mode
    public void setMode(int mode)
    {
        m_bundle.putInt("/29/", mode);
    }

    public int getMode()
    {
        return m_bundle.getInt("/29/");
    }

    // State
    public void setState(BooleanExtended state)
    {
        // Stored as an int via getBooleanValue and turned back with getBooleanExtended, so the two
        // conversions must stay inverse to each other.
        m_bundle.putInt("/30/", BooleanExtended.getBooleanValue(state));
    }

    public BooleanExtended getState()
    {
        // An absent key is read as 0 and passed to getBooleanExtended, so an unset state depends
        // on how that method maps 0.
        return BooleanExtended.getBooleanExtended(m_bundle.getInt("/30/"));
    }

    // locked
    public void setLocked(boolean locked)
    {
        m_bundle.putBoolean("/31/", locked);
    }

    public boolean isLocked()
    {
        // isLocked and isSelected pass false as the default, the same value getBoolean returns for
        // an absent key.
        return m_bundle.getBoolean("/31/", false);
    }

    // selected
    public void setSelected(boolean selected)
    {
        m_bundle.putBoolean("/33/", selected);
    }

    public boolean isSelected()
    {
        return m_bundle.getBoolean("/33/", false);
    }
}
