package com.selnotec.main.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;

import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.database.CCDatabaseManager;
import com.selnotec.main.database.MsgTable;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objects.ChatSession;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.ParsedIdPair;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RecentPM;
import com.selnotec.main.protocol.ChatSessionProtocol;
import com.selnotec.main.protocol.GetRecentRecordProtocol;
import com.selnotec.main.protocol.SessionOperationProtocol;
import com.selnotec.main.protocol.TopTalkerProtocol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/// 处理最近列表之类的事务

public class RecentListManager extends BackgroundBase
{
	/**
	 * Filled lazily by loadRecent when the constructor was given null.
	 */
	private ObjectManager objMgr;
	/**
	 * Pool of every item handed out by getOrCreateItem. It survives list resets and is emptied
	 * only by clean.
	 */
	private Hashtable<String, ParsedIdPair> recentObjects;
	/**
	 * The ordered list shown to foreground, sorted by isNotAfter: topped items first, then by the
	 * larger of count and tag.
	 */
	private HashList<String, ParsedIdPair> recentList;
	/**
	 * Keys counted as loaded. openRecent removes a listed key that is not in this set while the
	 * handler status is nonzero.
	 */
	private Set<String> loadedKeys;
	private boolean loaded; // 已加载

	private String pendingKey;
	private UniqueList<String> pendingUpdates;

	private int initialCount;
	/**
	 * How many leading items foreground is shown. It grows through load-more and through unread
	 * items that lie past it.
	 */
	private int refreshNum;

	public RecentListManager( CoService service, ObjectManager objectManager )
	{
		super( service );
		objMgr = objectManager;
		pendingKey = null;
		pendingUpdates = null;
		loaded = false;
		initialCount = 20;
		refreshNum = 20;
		recentObjects = new Hashtable<String, ParsedIdPair>( );
		recentList = new HashList<String, ParsedIdPair>( );
		loadedKeys = new HashSet<String>( );
	}

	/// <summary>
	/// resets the recent list and loads the given sessions into it
	/// </summary>
	/// <param name="list">sessions to load</param>
	public void loadRecent( HashList<String, ParsedIdPair> list )
	{
		// objMgr may still be null from the constructor, so it is fetched from the service here.
		if( objMgr == null )
		{
			objMgr = m_service.getObjectManager( );
		}
		// resetState(true) empties the list, so the loaded items replace it rather than merge into
		// it.
		resetState( true );
		final int loadNum = list.size( );
		for( int i = 0; i < loadNum; ++ i )
		{
			ParsedIdPair item = list.getAt( i );
			ChatSession chatObj = objMgr.getChat( item.getKey( ) );
			// prevent from losing unread count when load chat objects from db
			chatObj.raiseUnreadPeak( item.getTag( ) );
			// The peak is raised with the stored tag first and then copied back, so the item
			// carries whatever peak the session ends up with.
			item.setTag( chatObj.getUnreadPeak( ) );
			// Inserted without notifying foreground.
			insertAndTrim( item, false );
		}

		// Runs after all inserts, so it only covers what survived trimming.
		reloadRecentObjects( );
		loaded = true;
	}

	/// <summary>
	/// merges a new session list into the recent list
	/// </summary>
	/// <param name="reslist">new session list, nothing is done if null</param>
	/// <param name="allInRecentlyList">whether the whole recent list is reset before merging</param>
	public void mergeRecent( HashList<String, ParsedIdPair> reslist, boolean allInRecentlyList )
	{
		// A null reslist leaves everything unchanged, including loaded.
		if( reslist == null )
		{
			return;
		}

		int size = reslist.size( );
		for( int i = 0; i < size; ++ i )
		{
			// Every merged key counts as loaded, so openRecent will not remove it.
			loadedKeys.add( reslist.getAt( i ).getKey( ) );
		}

		// keep the topped items of the current list, adding those missing from reslist
		size = recentList.size( );
		for( int i = 0; i < size; ++ i )
		{
			ParsedIdPair pair = recentList.getAt( i );
			// The walk stops at the first item without topping, so it relies on topped items
			// sitting at the head of the list.
			if( ! pair.hasFlags( ) )
			{
				break;
			}
			ParsedIdPair item = reslist.get( pair.getKey( ) );
			if( item == null ) // not in RecentList
			{
				// reslist is changed in place: topped items it lacks are appended to the caller's
				// list.
				reslist.putLast( pair.getKey( ), pair );
			} else
			{
				// Entries already in reslist take over the current topping.
				item.setFlags( pair.getFlags( ) );
			}
		}

		// With allInRecentlyList false the current list is kept, and the merged items are
		// re-sorted into it.
		resetState( allInRecentlyList );
		final int listSize = reslist.size( );
		for( int i = 0; i < listSize; ++ i )
		{
			ParsedIdPair item = reslist.getAt( i );
			// prevent from losing unread count
			final ChatSession chatObj = objMgr.getChat( item.getKey( ) );
			chatObj.raiseUnreadPeak( item.getTag( ) );
			// Unlike loadRecent, the tag is not replaced with the peak here.
			insertAndTrim( item, false );
		}

		reloadRecentObjects( );
		loaded = true;
	}

	/// <summary>
	/// getter
	/// </summary>
	public HashList<String, ParsedIdPair> getRecentList( )
	{
		return recentList;
	}

	/**
	 * Pushes the newest stored message of each listed session into its ChatSession. Sessions
	 * without a message table or a message are left as they are.
	 */
	private void reloadRecentObjects( )
	{
		final int recentNum = recentList.size( );
		for( int i = 0; i < recentNum; ++ i )
		{
			String sessionKey = recentList.getAt( i ).getKey( );
			final MsgTable msgTable = m_service.getDataManager( ).getMsgTable( sessionKey );
			ChatMessage logMsg = null;
			if( msgTable != null )
			{
				logMsg = msgTable.findNewest( m_service );
			}
			if( logMsg != null )
			{
				logMsg.parseData( );
				ChatSession chatObj = objMgr.getChat( sessionKey );
				chatObj.updateLastMessage( logMsg, true );
			}
		}
	}

	/// <summary>
	/// 更新list中特定session的unread count
	/// </summary>
	/// <param name="sessionKey">session hash key</param>
	/// <param name="tag">count for marking unread</param>
	/// <param name="sendAction">send the session action to the server</param>
	/// <param name="notifyFG">send the change to foreground</param>
	public void updateRecentCount( String sessionKey, int tag, boolean sendAction, boolean notifyFG )
	{
		// getOrCreateItem only pools the item. insertAndTrim is what places it in the list.
		ParsedIdPair item = getOrCreateItem( sessionKey );
		item.setTag( tag );
		insertAndTrim( item, notifyFG );

		if( notifyFG )
		{
			ChatTarget object = m_service.getObjectManager( ).getObjectByKey( sessionKey );
			m_service.sendPm( object );
		}

		if( sendAction )
		{
			SessionOperationProtocol.sendAction( m_service, ( byte ) 0, item );
		}
	}

	/// <summary>
	/// mark session as loaded
	/// </summary>
	public void markLoaded( String key )
	{
		loadedKeys.add( key );
	}

	/// <summary>
	/// method for inserting and adjusting order according to new message
	/// </summary>
	public void insertRecent( ParsedIdPair item )
	{
		// Same ordering as insertAndTrim, but with no trimming, no refreshNum change and no
		// foreground message, so the list can grow past 50 here.
		recentList.remove( item.getKey( ) );
		final int size = recentList.size( );
		int i;
		for( i = 0; i < size; ++ i )
		{
			if( isNotAfter( item, recentList.getAt( i ) ) )
			{
				break;
			}
		}
		recentList.insert( item.getKey( ), i, item );
	}

	/// <summary>
	/// 将指定对象推到上浮当中合适位置
	/// </summary>
	public void putForTopping( String key, int toppingIndex, boolean notifyFG )
	{
		AppLogger.logVerbose( "RecentlyListBG, putRecentlyObjectForTopping,hashkey:" + key + " , toppingIndex:" + toppingIndex
				+ " , "
				+ notifyFG );
		ParsedIdPair item = null;

		if( toppingIndex == 0 )
		{
			// toppingIndex =0 则直接释放
			item = findItem( key );
			if( item != null )
			{
				item.setFlags( toppingIndex );
			}

			if( ! recentList.containsKey( key ) )
			{
				AppLogger.logVerbose( "RecentlyListBG, putRecentlyObjectForTopping, 不包含" );
				return;
			}
		} else if( toppingIndex < 0 )
		{
			// A negative index starts at 1. If the list has a first item, it becomes one more than
			// that item's flags, e.g. flags 3 give 4.
			toppingIndex = 1;
			ParsedIdPair first = recentList.getFirstValue( );
			if( first != null )
			{
				toppingIndex = 1 + first.getFlags( );
			}
		}

		// Reached whenever no item was picked above. The item is pooled if needed and given
		// toppingIndex.
		if( item == null )
		{
			// 这里会把该对象 insert
			item = getOrCreateItem( key );
			item.setFlags( toppingIndex );
		}

		insertAndTrim( item, notifyFG );

		if( notifyFG )
		{
			ChatTarget object = m_service.getObjectManager( ).getObjectByKey( key );
			m_service.sendPm( object );
		}
	}

	/// <summary>
	/// the newest pinned list (the server's, filled by the 531 reply before its pins are applied);
	/// the offline pins are merged into it in place
	/// </summary>
	public UniqueList<String> getTopTalkerList( )
	{
		return getPendingUpdates( );
	}

	/// <summary>
	/// release all session first standing in list
	/// </summary>
	public void clearToppings( )
	{
		// Relies on topped items being at the head. Each pass clears the first one, re-sorts it
		// below the remaining topped items and reads the new head. It stops at an untopped head or
		// an empty list.
		ParsedIdPair item = recentList.getFirstValue( );
		while( item != null )
		{
			if( ! item.hasFlags( ) )
			{
				break;
			}
			item.setFlags( 0 );
			insertAndTrim( item, false );
			item = recentList.getFirstValue( );
		}
	}

	/// <summary>
	/// method for getting object pointer in object pool, creating if not found
	/// </summary>
	/// <param name="key">hash key</param>
	public ParsedIdPair getOrCreateItem( String key )
	{
		// Pooled items outlive their place in the list, so a key keeps its flags and tag after
		// being removed from the list.
		ParsedIdPair item = recentObjects.get( key );
		if( item == null )
		{
			item = new ParsedIdPair( key );
			recentObjects.put( key, item );
		}
		return item;
	}

	/// <summary>
	/// method for getting object pointer in object pool, return null if not found
	/// </summary>
	/// <param name="key">hash key</param>
	private ParsedIdPair findItem( String key )
	{
		ParsedIdPair item = recentObjects.get( key );
		return item;
	}

	/// <summary>
	/// method for getting object pointer in the recently list
	/// </summary>
	/// <param name="key">hash key</param>
	public ParsedIdPair getItem( String key )
	{
		// Looks only at the list, so pooled items that are not listed give null.
		return recentList.get( key );
	}

	// 是否排在itj之前：topping大者先，其次最后一条消息时间大者先
	private boolean isNotAfter( ParsedIdPair iti, ParsedIdPair itj )
	{
		// Topping decides first: the larger topping goes first.
		int res = iti.getFlags( ) - itj.getFlags( );
		// The time key is the larger of count and tag. Count 100 with tag 120 against count 130
		// with tag 90 gives 120 - 130 = -10, so iti goes after itj.
		final int itiMaxMsgTime = Math.max( iti.getCount( ), iti.getTag( ) ), itjMaxMsgTime = Math.max( itj.getCount( ), itj.getTag( ) );
		if( res == 0 )
		{
			res = itiMaxMsgTime - itjMaxMsgTime; // 最后一条消息时间大的先
		}

		if( res == 0 )
		{
			// Last tie-break: the larger minor goes first.
			res = iti.getMinor( ) - itj.getMinor( );
		}

		// Full ties return true, so an inserted item goes ahead of an equal one.
		return res >= 0;
	}

	private void insertAndTrim( ParsedIdPair item, boolean notifyFG )
	{
		// Removing first lets an item that is already listed move without duplicating its key.
		recentList.remove( item.getKey( ) );
		int size = recentList.size( );
		int i;
		for( i = 0; i < size; ++ i )
		{
			if( isNotAfter( item, recentList.getAt( i ) ) )
			{
				break;
			}
		}

		// i is the insertion point before trimming, and the checks further down use it.
		recentList.insert( item.getKey( ), i, item);

		// trim the list to 50 items, stopping at an item with unread messages
		while( recentList.size( ) > 50 )
		{
			ParsedIdPair pair = recentList.getLastValue( );
			ChatSession chatObj = m_service.getObjectManager( ).getChat( pair.getKey( ) );
			// Only the tail is checked, so the list may stay above 50 while the tail has unread
			// messages.
			if( chatObj.getUnreadCount( ) > 0 )
			{
				break;
			}
			recentList.removeLast( );
			// Each trimmed key is announced separately, and only when notifyFG is set.
			if( notifyFG )
			{
				RecentPM pm = RecentPM.forSubCmd( 1 );
				pm.setListSize( 1 );
				pm.setObjHashKey( 0, pair.getKey( ) );
				m_service.sendPm( pm );
			}
		}

		// extend the shown range up to the last item with unread messages
		int index = recentList.size( ) - 1;
		// Scans from the tail down. The first unread item found sets refreshNum to its index plus
		// one, which also ends the loop. With 30 items, refreshNum 20 and unread at index 27,
		// refreshNum becomes 28.
		while( index >= refreshNum )
		{
			final ParsedIdPair pair = recentList.getAt( index );
			ChatSession chatObj = m_service.getObjectManager( ).getChat( pair.getKey( ) );
			if( chatObj.getUnreadCount( ) > 0 )
			{
				refreshNum = index + 1;
			}
			-- index;
		}

		// Uses refreshNum after any growth above.
		final boolean withinActive = notifyFG && i < refreshNum;
		// items not visible in the current mode get no index update
		final boolean hidden = m_service.getCurrentUser( ).getSequence( ) == 0 &&
				( item.getTag( ) <= m_service.getLoginTime( ) || m_service.getLoginTime( ) == 0 ) &&
		                         ! m_service.getCurrentUser( ).getVerified( );
		// hidden is the negation of the visibility filter in buildRecentPacket, so both must
		// change together.
		if( withinActive && ! hidden )
		{
			RecentPM pm = RecentPM.forSubCmd( 0 );
			pm.setListSize( 1 );
			pm.setObjHashKey( 0, item.getKey( ) );
			pm.setLastTime( 0, item.getTag( ) );
			pm.setToppingIndex( 0, item.getFlags( ) );
			m_service.sendPm( pm );
		}
		// An untopped item that lands past the shown range is taken out of the list again and
		// foreground is told to drop it. It stays in the pool.
		if( notifyFG && i >= refreshNum && item.getFlags( ) == 0 )
		{
			final String key = item.getKey();
			recentList.remove( key );
			RecentPM pm = RecentPM.forSubCmd( 1 );
			pm.setListSize( 1 );
			pm.setObjHashKey( 0, key );
			m_service.sendPm( pm );
		}
	}

	/// <summary>
	/// removes the session from the recent list and notifies foreground
	/// </summary>
	/// <param name="key">object key</param>
	public void activateItem( String key )
	{
		removeRecent( key, true );
	}

	/// <summary>
	/// remove delisted session from recent list
	/// </summary>
	/// <param name="key">object key</param>
	/// <param name="notifyFG">passed on to the table removals</param>
	public void removeRecent( String key, boolean notifyFG )
	{		// 清除lod记录
		// Only listed keys are handled. Unlisted keys leave the lod and draft tables untouched.
		if( recentList.containsKey( key ) )
		{
			ParsedIdPair item = recentList.get( key );
			m_service.getDataManager( ).getRecentlyListDb( ).removeRecent( key, notifyFG );
			m_service.getDataManager( ).getDraftDb( ).deleteDraft( key, notifyFG );
			recentList.remove( key );
			loadedKeys.remove( key );

			// Foreground is told to remove the key whatever notifyFG says.
			final RecentPM pm = RecentPM.forSubCmd( 1 );
			pm.setListSize( 1 );
			pm.setObjHashKey( 0, item.getKey( ) );
			m_service.sendPm( pm );
		}
	}

	/// <summary>
	/// empties the recent list and the related tables
	/// </summary>
	/// <param name="removeKeys">receives the removed keys</param>
	public void clearAllRecent( @NonNull ArrayList<String> removeKeys )
	{
		final CCDatabaseManager dm = m_service.getDataManager( );

		RecentPM pm = RecentPM.forSubCmd( 1 );

		// i is both the packet slot and the final count of removed keys.
		int i = 0;
		while( recentList.size( ) > 0 )
		{
			ParsedIdPair item = recentList.removeFirst( );
			String key = item.getKey( );
			// Clearing the flags on the pooled item keeps it from coming back topped if it is
			// listed again.
			item.setFlags( 0 );

			pm.setObjHashKey( i, key );
			// removeKeys is appended to, not cleared first.
			removeKeys.add( key );
			++ i;
		}

		// 将RecentList和本地database里的index表清空
		pm.setListSize( i );
		dm.beginTransaction( true );
		dm.getRecentlyListDb( ).clearTable( );
		dm.getDraftDb( ).clearTable( );
		dm.endTransaction( );
		m_service.sendPm( pm );
	}

	/**
	 * If refreshNum already exceeds the list size, it is kept. Otherwise it grows by 10, capped at
	 * 50: 20 with 35 items gives 30, and 45 with 60 items gives 50.
	 */
	private int computeLoadLimit( )
	{
		int ret;
		if( refreshNum > recentList.size( ) )
		{
			ret = refreshNum;
		} else
		{
			ret = refreshNum + 10;
			if( ret > 50 )
			{
				ret = 50;
			}
		}
		return ret;
	}

	@Override
	public void registerActivityMsgHandlers( )
	{
		m_service.registerHandler( 1, new NotifyRouter.NotifyListener( )
		{
			@Override
			public void onMessage( Message msg )
			{
				final RecentPM pm = RecentPM.fromBundle( msg.getData( ) );
				final int subCMD = pm.getSubCMD( );
				switch( subCMD )
				{
					case 1:
					{
						final String key = pm.getObjHashKey( 0 );
						openRecent( key );
						break;
					}
					case 2:
					{
						notifyAllUpdated( );
						break;
					}
					case 3:
					{
						sendRecentObjects( );
						break;
					}
					case 5:
					{
						sendStaleKeys( );
						break;
					}
					case 6:
					{
						// The old value is kept so that only the newly exposed range, from it up
						// to the new refreshNum, is requested.
						final int tempOldRefreshNum = refreshNum;
						refreshNum = computeLoadLimit( );
						sendItemsFrom( tempOldRefreshNum );
						// The full list goes out after the record request, and the load-more flag
						// goes last.
						notifyAllUpdated( );
						notifyLoadMoreDone( );
						break;
					}
					case 8:
					{
						sendUnreadKeys( );
						break;
					}
					case 9:
					{
						final String key = pm.getObjHashKey( 0 );
						// -1 places the key above the current highest topping before the server is
						// told.
						putForTopping( key, - 1, true );
						TopTalkerProtocol.sendTopTalker( m_service, key, true );
						break;
					}
					case 10:
					{
						final String key = pm.getObjHashKey( 0 );
						// 0 releases the topping.
						putForTopping( key, 0, true );
						TopTalkerProtocol.sendTopTalker( m_service, key, false );
						break;
					}
					default:
						break;
				}
			}
		} );
	}

	// 将最近列表全部更新至FG
	public void notifyAllUpdated( )
	{
		AppLogger.logDebug( "notify FG update all recently, size:" + recentList.size( ) );
		final RecentPM pm = buildRecentPacket( );
		m_service.sendPm( pm );
		m_service.getChatMsgManager( ).flush( );
	}

	// 全部items准备好过后通知FG
	public void notifyLoadMoreDone( )
	{
		// True when items exist past the shown range.
		boolean needMoreFlag = refreshNum < recentList.size( );
		AppLogger.logVerbose( "Recently, bg->fg, finish auto load more, flag=" + needMoreFlag );
		RecentPM pm = RecentPM.forSubCmd( 7 );
		pm.setNeedFGLoadMore( needMoreFlag );
		m_service.sendPm( pm );
	}

	public RecentPM buildRecentPacket( )
	{
		final RecentPM pm = RecentPM.forSubCmd( 2 );
		final int listSize = recentList.size( );
		int size;
		// Only the first min(list size, refreshNum) items are considered.
		if( listSize < refreshNum )
		{
			size = recentList.size( );
		} else
		{
			size = refreshNum;
		}

		int trueNum = 0;
		for( int i = 0; i < size; ++ i )
		{
			final ParsedIdPair sessionPair = recentList.getAt( i );
			// send only items visible in the current mode
			if( m_service.getCurrentUser( ).getSequence( ) != 0
			 || ( sessionPair.getTag( ) > m_service.getLoginTime( ) && m_service.getLoginTime( ) != 0 )
			 || m_service.getCurrentUser( ).getVerified( ) )
			{
				// trueNum packs visible items into consecutive slots, so packet indexes differ
				// from list indexes once items are skipped.
				pm.setObjHashKey( trueNum, sessionPair.getKey( ) );
				pm.setLastTime( trueNum, sessionPair.getTag( ) );
				pm.setToppingIndex( trueNum, sessionPair.getFlags( ) );
				++ trueNum;
			}
		}
		AppLogger.logVerbose( "Recently, " + "size=" + size + " refreshNum=" + refreshNum + " allSize=" + recentList.size( ) + ", showSize=" + trueNum );
		pm.setListSize( trueNum );
		return pm;
	}

	private void openRecent( String key )
	{
		ParsedIdPair item = getItem( key );
		if( item == null )
		{
			return;
		}
		// A listed key that was never loaded is removed from the list while the handler status is
		// nonzero. The open action is still sent for it.
		if( ! loadedKeys.contains( key ) && m_service.getHandlerRegistry( ).getCurrentState( ) != 0 )
		{
			activateItem( key );
		}
		SessionOperationProtocol.sendAction( m_service, ( byte ) 1, item );
	}

	private void sendRecentObjects( )
	{
		int iSize = recentList.size( );
		ArrayList<Integer> friendList = new ArrayList<Integer>( );
		for( int i = 0; i < iSize; ++ i )
		{
			ParsedIdPair sessionPair = recentList.getAt( i );
			// Only sessions with major 0 are checked, looking up their minor as an account.
			if( sessionPair.getMajor( ) == 0 )
			{
				FriendEntry friend = objMgr.getAccount( sessionPair.getMinor( ) );
				if( ! friend.isFriend( ) )
				{
					friendList.add( friend.getId( ) );
				}
			}
		}
		final FriendSpMessage addMsg = FriendSpMessage.createWithSubCmd( 6 );
		addMsg.setSpHashKey( ChatTarget.makeHashKey( 100, -1991 ) );
		addMsg.setBatchChangeSpFids( friendList );
		m_service.sendPm( addMsg );
	}

	private void sendStaleKeys( )
	{
		final RecentPM pm = RecentPM.forSubCmd( 5 );
		int listSize = 0;
		final int size = recentList.size( );
		for( int i = 0; i < size; ++ i )
		{
			final ParsedIdPair sessionPair = recentList.getAt( i );
			final FriendEntry obj;
			// The assignment inside the condition only runs for major 0. Because && binds tighter
			// than ||, the last clause reads (not a friend and group type other than 103).
			if( sessionPair.getMajor( ) != 0 ||
				( obj = objMgr.getAccount( sessionPair.getMinor( ) ) ) == null
				|| ! obj.isFriend( ) && obj.getGroupType( ) != 103 )
			{
				pm.setObjHashKey( listSize, sessionPair.getKey( ) );
				++ listSize;
			}
		}
		pm.setListSize( listSize );
		m_service.sendPm( pm );
	}

	/// <summary>
	/// sends the keys of personal sessions whose account is missing or not a friend
	/// </summary>
	private void sendUnreadKeys( )
	{
		final RecentPM pm = RecentPM.forSubCmd( 8 );
		int listSdSize = 0;
		final int size = recentList.size( );
		for( int i = 0; i < size; ++ i )
		{
			final ParsedIdPair sessionPair = recentList.getAt( i );
			if( sessionPair.getMajor( ) == 0 )
			{
				final FriendEntry obj = objMgr.getAccount( sessionPair.getMinor( ) );
				if( obj == null || ! obj.isFriend( ) )
				{
					pm.setObjHashKey( listSdSize, sessionPair.getKey( ) );
					++ listSdSize;
				}
			}
		}
		pm.setListSize( listSdSize );
		m_service.sendPm( pm );
	}

	@Override
	public void clean( )
	{
		// Also empties the pool, which resetAll keeps, so toppings and tags held there are lost.
		recentObjects.clear( );
		resetAll( );
	}

	/**
	 * With dataRestore false, the list and refreshNum are kept and only initialCount is reset.
	 */
	private void resetState( boolean dataRestore )
	{
		if( dataRestore )
		{
			resetAll( );
		}
		initialCount = 20;
	}

	private void resetAll( )
	{
		// isLoaded reports false until the next load or merge.
		loaded = false;
		recentList.clear( );
		initialCount = 20;
		refreshNum = initialCount;
	}

	public boolean isLoaded( )
	{
		return loaded;
	}

	public void requestSync( )
	{
		final ObjectInfoMessage msgCmd = buildSyncMessage( );
		m_service.sendPm( msgCmd );
	}

	public ObjectInfoMessage buildSyncMessage( )
	{
		final ObjectInfoMessage msgCmd = ObjectInfoMessage.create( 3 );
		final int size = recentList.size( );
		// The level field carries the item count, and each object writes itself at its list index.
		msgCmd.setLevel( size );
		for( int i = 0; i < size; ++ i )
		{
			final ChatTarget so = objMgr.getObjectByKey( recentList.keyAt( i ) );
			so.writeTo( msgCmd, i );
		}
		return msgCmd;
	}

	public void refreshFromServer( )
	{
		ArrayList<Object[]> ret = m_service.getDataManager( ).getDraftDb( ).getAllDrafts( );
		RecentPM pm = RecentPM.forSubCmd( 11 );

		pm.setListSize( ret.size( ) );
		for( int j = 0; j < ret.size( ); j ++ )
		{
			// Each draft row holds key, pure text, original text and edit time, in that order, and
			// the time must be an Integer.
			String hashKey = ( String ) ( ret.get( j ) )[0];
			pm.setObjHashKey( j, hashKey );
			pm.setDraftPureText( j, ( String ) ( ret.get( j ) )[1] );
			pm.setDraftOriginalText( j, ( String ) ( ret.get( j ) )[2] );
			int endTime = ( Integer ) ( ret.get( j ) )[3];
			pm.setDraftEditTime( j, endTime );

			ParsedIdPair itemPair = recentList.get( hashKey );
			if( itemPair != null )
			{
				// The draft edit time goes into count, and sorting uses the larger of count and
				// tag.
				itemPair.setCount( endTime );
			} else
			{
				// The new pair goes into the list only. recentObjects is not updated, so
				// getOrCreateItem would pool a separate item for this key.
				ParsedIdPair newPair = new ParsedIdPair( hashKey );
				newPair.setCount( endTime );
				newPair.setTag( m_service.getObjectManager( ).getChat( hashKey ).getUnreadPeak( ) );
				recentList.putLast( hashKey, newPair );
			}
		}
		// putLast ignores order, so the whole list is re-sorted before foreground is told.
		sortRecent( );
		m_service.sendPm( pm );
	}

	private void sortRecent( )
	{
		recentList.sortByValue( new ObjectComparator<ParsedIdPair>( )
		{
			@Override
			public int compare( ParsedIdPair pair1, ParsedIdPair pair2 )
			{
				int compare = 0;
				final boolean isPair1Top = pair1.hasFlags( );
				final boolean isPair2Top = pair2.hasFlags( );

				final int itiMaxMsgTime = Math.max( pair1.getCount( ), pair1.getTag( ) );
				final int itjMaxMsgTime = Math.max( pair2.getCount( ), pair2.getTag( ) );
				// Unlike isNotAfter, two topped items with equal topping skip the time check and
				// fall straight to the minor tie-break.
				if( isPair1Top && isPair2Top )
				{ // 都是上浮按topping大的排前面
					compare = pair2.getFlags( ) - pair1.getFlags( );
				} else if( ! isPair1Top && ! isPair2Top )
				{ // 都不是上浮按最后一条消息时间大的排前面
					compare = itjMaxMsgTime - itiMaxMsgTime;
				} else
				{ // 一个上浮一个非上浮，topping大者先
					compare = pair2.getFlags( ) - pair1.getFlags( );
				}

				if( compare == 0 )
				{
					compare = pair2.getMinor( ) - pair1.getMinor( );
				}

				return compare;
			}
		} );
	}

	// 请求加载start至refreshNum之间对象的最近记录
	public void sendItemsFrom( int start )
	{
		final List<String> listKeys = new LinkedList<String>( );
		// Requests stop at refreshNum or at the list end. A start at or past that yields an empty
		// key list, which is still sent.
		int end = Math.min( recentList.size(), refreshNum );
		for( int i = start; i < end; ++ i )
		{
			final String strId = recentList.keyAt(i);
			// This one key is answered with a group sync request and is left out of the record
			// request.
			if (strId.equals(ChatTarget.makeHashKey(0, 23)))
			{
				ChatSessionProtocol.requestGroupSync(m_service);
			}
			else
			{
				listKeys.add(strId);
			}
		}
		GetRecentRecordProtocol.sendRequest( m_service, listKeys );
	}

	public UniqueList<String> getPendingUpdates( )
	{
		// Created on first use. clean leaves it as it is.
		if( pendingUpdates == null )
		{
			pendingUpdates = new UniqueList<String>( );
		}
		return pendingUpdates;
	}
}
