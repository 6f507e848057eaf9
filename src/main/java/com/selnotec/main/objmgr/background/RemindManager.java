/*
 * Keeps a cache of reminders keyed by integer id and connects it to an activity-side message
 * channel. Messages on handler 16 carry a RemindPM whose sub-command selects listing, adding,
 * deleting, modifying, selecting or a group-member query. Add, delete and modify are sent on as
 * protocol requests rather than applied to the cache here. The send methods build RemindPM replies
 * from cached ScheduleInfo objects and hand them to the service. getReminder inserts unknown ids
 * at the front of the map, and sendAddedReminder reads that same front entry.
 */
package com.selnotec.main.objmgr.background;

import android.os.Message;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ScheduleInfo;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.RemindPM;
import com.selnotec.main.protocol.InfoQueryProtocol;
import com.selnotec.main.protocol.remind.AddRemind;
import com.selnotec.main.protocol.remind.DeleteRemind;
import com.selnotec.main.protocol.remind.ModifyRemind;

public class RemindManager extends BackgroundBase
{
	private ObjectManager objMgr;
	private HashList<Integer, ScheduleInfo> reminders;
	private HashList<Integer, HashList<String, String>> reminderExtras;
	/**
	 * Set to the id from sub-command 7 and to -1 by sub-command 8.
	 */
	private int selectedId;
	/**
	 * Starts false and gates only the sub-command 0 reply.
	 */
	private boolean enabled;

	public RemindManager( CoService service, ObjectManager objMgr )
	{
		super( service );
		this.objMgr = objMgr;
		this.reminders = new HashList<Integer, ScheduleInfo>( );
		this.reminderExtras = new HashList<Integer, HashList<String, String>>( );
		selectedId = 0;
		enabled = false;
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	@Override
	public void registerActivityMsgHandlers( )
	{
		// Each incoming message's bundle is decoded into a RemindPM, whose sub-command picks the
		// branch.
		m_service.registerHandler( 16, new NotifyRouter.NotifyListener( )
		{
			@Override
			public void onMessage( Message msg )
			{
				final RemindPM pm = RemindPM.fromBundle( msg.getData( ) );
				switch( pm.getSubCMD( ) )
				{
					case 0:
					{
						// While disabled, a list request gets no reply at all.
						if( enabled )
						{
							sendAllReminders( );
						}
						break;
					}
					case 1:
					{
						for ( int j = 0; j < pm.getSize( ); ++ j )
						{
							ScheduleInfo reminder = new ScheduleInfo( );
							// The temporary id is kept in kind, and sendAddedReminder later
							// returns it as the tmp id.
							reminder.setKind( pm.getTmpId( j ) );
							// Level and status both take the current elapsed seconds, because
							// status is copied from level below.
							reminder.setLevel( TimeUtil.getElapsedSeconds( ) );
							reminder.setMode( pm.getLoopType( j ) );
							reminder.setRepeatDays( pm.getTime( j ) );
							reminder.setTitle( pm.getDetailText( j ) );
							reminder.setSummary( "" );
							// Priority holds the target count, and the tag loop reads exactly that
							// many hash keys. Example: 3 targets gives priority 3 and step 1,
							// while 0 targets gives priority 0 and step 0.
							reminder.setPriority( pm.getTargetNum( j ) );
							for ( int k = 0; k < pm.getTargetNum( j ); ++ k )
							{
								reminder.addTag( pm.getTargetHashkey( j, k ) );
							}
							reminder.setInterval( pm.isPush( j ) ? 1: 0 );
							reminder.setStep( reminder.getPriority( ) > 0 ? 1: 0 );
							reminder.setStatus( reminder.getLevel( ) );
							reminder.setOffset( 0 );
							reminder.setRemark( pm.getNotifyDays( j ) );
							// Loop type 10 is moved to the next day before the request is sent.
							if( reminder.getMode( ) == 10 )
							{
								reminder.shiftToNextDay();
							}
							// The cache is not updated here. Only the add request goes out.
							AddRemind.request( m_service, reminder );
						}
						break;
					}
					case 2:
					{
						for ( int j = 0; j < pm.getSize( ); ++ j )
						{
							ScheduleInfo reminder = new ScheduleInfo( );
							// A delete needs only the id, which is carried in the deadline field.
							reminder.setDeadline( pm.getId( j ) );
							DeleteRemind.request( m_service, reminder );
						}
						break;
					}
					case 3:
					{
						for ( int j = 0; j < pm.getSize( ); ++ j )
						{
							ScheduleInfo reminder = new ScheduleInfo( );
							reminder.setDeadline( pm.getId( j ) );
							// Ids that are not cached are skipped without any reply.
							if( !reminders.containsKey( reminder.getDeadline( ) ) )
							{
								continue;
							}
							reminder.setMode( pm.getLoopType( j ) );
							reminder.setRepeatDays( pm.getTime( j ) );
							reminder.setTitle( pm.getDetailText( j ) );
							// Summary, offset and status are not in the message, so they are
							// copied from the cached entry to keep their values.
							reminder.setSummary( reminders.get( reminder.getDeadline( ) ).getSummary( ) );
							// The done flag becomes a limit of 1 or 0.
							reminder.setLimit( pm.isDone( j ) ? 1: 0 );
							reminder.setPriority( pm.getTargetNum( j ) );
							for ( int k = 0; k < pm.getTargetNum( j ); ++ k )
							{
								reminder.addTag( pm.getTargetHashkey( j, k ) );
							}
							reminder.setStep( reminder.getPriority( ) > 0 ? 1: 0 );
							reminder.setInterval( pm.isPush( j ) ? 1: 0 );
							reminder.setOffset( reminders.get( reminder.getDeadline( ) ).getOffset( ) );
							reminder.setStatus( reminders.get( reminder.getDeadline( ) ).getStatus( ) );
							reminder.setRemark( pm.getNotifyDays( j ) );
							if( reminder.getMode( ) == 10 )
							{
								reminder.shiftToNextDay();
							}
							ModifyRemind.request( m_service, reminder );
						}
						break;
					}
					case 7:
					{
						// Only entry 0 of the message is read.
						setSelectedId( pm.getId( 0 ) );
						break;
					}
					case 8:
					{
						setSelectedId( - 1 );
						break;
					}
					case 10:
					{
						// Queries the members of the group whose id is in entry 0.
						InfoQueryProtocol.queryGroupMembers( m_service, pm.getId( 0 ) );
						break;
					}
					default:
						break;
				}
			}
		} );
	}

	private void setSelectedId( int id )
	{
		selectedId = id;
	}

	public void sendAllReminders( )
	{
		// One entry per cached reminder, in the map's list order.
		RemindPM pm = RemindPM.forSubCmd( 0 );
		pm.setSize( reminders.size( ) );

		for ( int j = 0; j < reminders.size( ); ++ j )
		{
			final ScheduleInfo reminder = reminders.getAt( j );
			pm.setResult( j, reminder.getTicket( ) );
			pm.setId( j, reminder.getDeadline( ) );
			pm.setLoopType( j, reminder.getMode( ) );
			pm.setTime( j, reminder.getRepeatDays( ) );
			pm.setDetailText( j, reminder.getTitle( ) );
			pm.setTargetNum( j, reminder.getPriority( ) );
			// The tag list must hold at least priority entries.
			for ( int k = 0; k < reminder.getPriority( ); ++ k )
			{
				pm.setTargetHashkey( j, k, reminder.getTags( ).get( k ) );
			}

			// Only an interval of exactly 1 maps to push = true.
			pm.setPush( j, reminder.getInterval( ) == 1 );
			pm.setDone( j, reminder.getLimit() == 1 );
			pm.setNotifyDays( j, reminder.getRemark( ) );
		}
		m_service.sendPm( pm );
	}

	public void sendReminder( ScheduleInfo reminder)
	{
		// Unlike the other senders, this reply carries the current notify time, taken from
		// duration.
		RemindPM pm = RemindPM.forSubCmd( 10 );
		pm.setSize( 1 );
		pm.setResult( 0, reminder.getTicket( ) );
		pm.setId( 0, reminder.getDeadline( ) );
		pm.setLoopType( 0, reminder.getMode( ) );
		pm.setTime(0, reminder.getRepeatDays());
		pm.setCurrentNotifyTime(0, reminder.getDuration());

		pm.setDetailText( 0, reminder.getTitle( ) );
		pm.setTargetNum( 0, reminder.getPriority( ) );
		for ( int k = 0; k < reminder.getPriority( ); ++ k )
		{
			pm.setTargetHashkey( 0, k, reminder.getTags( ).get( k ) );
		}

		pm.setPush( 0, reminder.getInterval( ) == 1 );
		pm.setDone(0, reminder.getLimit() == 1);
		pm.setNotifyDays(0, reminder.getRemark());
		m_service.sendPm(pm);
	}

	public void sendReminderStatus(int id, int result)
	{
		// Carries only the tmp id and the result code, with no reminder fields.
		RemindPM pm = RemindPM.forSubCmd( 1 );
		pm.setSize( 1 );
		pm.setTmpId( 0, id );
		pm.setResult( 0, result );
		m_service.sendPm( pm );
	}

	public void sendAddedReminder( )
	{
		RemindPM pm = RemindPM.forSubCmd( 1 );
		pm.setSize( 1 );
		// Assumes the map is not empty. The newest entry created by getReminder sits first.
		final ScheduleInfo reminder = reminders.getFirstValue( );
		pm.setResult( 0, reminder.getTicket( ) );
		pm.setDone(0, reminder.getLimit() == 1);
		AppLogger.logInfo("RemindBG add doneMark = " + reminder.getLimit());
		pm.setTmpId( 0, reminder.getKind( ) );
		pm.setId( 0, reminder.getDeadline( ) );
		pm.setLoopType( 0, reminder.getMode( ) );
		pm.setTime(0, reminder.getRepeatDays());


		pm.setDetailText( 0, reminder.getTitle( ) );
		pm.setTargetNum( 0, reminder.getPriority( ) );
		for ( int k = 0; k < reminder.getPriority( ); ++ k )
		{
			pm.setTargetHashkey( 0, k, reminder.getTags( ).get(k) );
		}

		pm.setPush( 0, reminder.getInterval( ) == 1 );
		pm.setNotifyDays(0, reminder.getRemark());
		m_service.sendPm( pm );
	}

	/**
	 * Returns the cached reminder, or creates one with only its id set. A new reminder is put at
	 * the front so that it becomes the first value.
	 */
	public ScheduleInfo getReminder( int id )
	{
		if( reminders.containsKey( id ) )
		{
			return reminders.get( id );
		}
		ScheduleInfo reminder = new ScheduleInfo( );
		reminder.setDeadline( id );
		reminders.putFirst( id, reminder );
		return reminder;
	}

	public void removeReminder( int id )
	{
		if( reminders == null )
		{
			return;
		}
		reminders.remove( id );
	}

	@Override
	public void clean( )
	{
		// Empties both maps, so later lookups through getReminder start again from empty entries.
		reminders.clear( );
		reminderExtras.clear( );
	}

}
