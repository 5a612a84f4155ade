/*
 * Starts configured subscriber classes as asynchronous work when the bean is created, and lets
 * callers start, stop and query them by subscriber id. At startup each subscription row read
 * through SubscribeDAO is checked for a usable class name. Its class is then loaded by reflection
 * through a public no-argument constructor, given parameter and listener objects built from that
 * row, and handed to the WorkManager found in JNDI. A successful start records the subscriber and
 * its WorkItem in subscriberMap, keyed by subscribe id; the stop, status and shutdown methods all
 * work from that map. Per-subscriber failures are logged with a CFReason, and the single-id
 * methods return that reason to the caller rather than throwing it.
 */
package com.ibm.cf.subscribeejb;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.SubscribeBeanInterface;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.config.SubscribeDAO;
import com.ibm.cf.dao.config.pojo.SubscribePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.subscribe.AbstractSubscriber;
import com.ibm.cf.subscribe.SubscriberParams;
import com.ibm.cf.subscribe.utils.SubscribeListener;
import com.ibm.websphere.asynchbeans.WorkException;
import com.ibm.websphere.asynchbeans.WorkItem;
import com.ibm.websphere.asynchbeans.WorkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.InitialContext;
import javax.naming.NamingException;

@Singleton
@Startup
@TransactionManagement(TransactionManagementType.BEAN)
@LocalBean
public class WorkStarterBean implements  SubscribeBeanInterface
{
	public static final String COPYRIGHT = 
					"\n\nLicensed Materials - Property of Acme\n"+
					"\nPID 5725-P56\n" + 
					"\n(C) Copyright Acme Corp. 2013, 2015  All Rights Reserved\n" + 
					"\nUS Government Users Restricted Rights - Use, duplication or\n"+
					"disclosure restricted by GSA ADP Schedule Contract with\n"+
					"Acme Corp.\n\n";

	private static final String PKG = WorkStarterBean.class.getPackage().getName();
	private static final String CLS = WorkStarterBean.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(PKG);

	/**
	 * Looked up again from JNDI by both startAllSubscribers and startSubscriber, and overwritten
	 * each time, so it always holds the most recent lookup.
	 */
	private WorkManager workManager;
	/**
	 * Keyed by subscribe_id. An entry exists only after startWork succeeded, and its presence is
	 * what startSubscriber treats as already running and what stopSubscriber and the status
	 * methods act on.
	 */
	HashMap<Long, CombinedSubscriberWorkItemInfo> subscriberMap = new HashMap<Long, WorkStarterBean.CombinedSubscriberWorkItemInfo>();	
	
	ArrayList<AbstractSubscriber> xclassList = new ArrayList<AbstractSubscriber>();	
	
	/**
	 * JNDI name of the WorkManager used by both start paths; it also appears in the naming-error
	 * log arguments.
	 */
	private String jndiWorkManagerName = "wm/subscribe";
	
	/**
	 * On DAOException or DAOInputException the error is logged and an empty list is returned, so
	 * the caller sees the same result as having no subscriptions at all.
	 */
	private ArrayList<SubscribePOJO> getSubList()
	{
		final String methodName = "getSubList";
		ArrayList<SubscribePOJO> subList = new ArrayList<SubscribePOJO>();
		try
		{
			subList.addAll(SubscribeDAO.getAllSubscriptions());
		} catch (DAOException e1)
		{
			CFException fe = new CFException(CFReason.SUB_ERROR_DAO_EX, e1);
			fe.log(CLS, methodName);
		} catch (DAOInputException e2)
		{
			CFException fe = new CFException(CFReason.SUB_ERROR_DAO_INPUT_EX, e2);
			fe.log(CLS, methodName);
		} 
		if (logger.isLoggable(Level.FINEST))
			logger.exiting(CLS, methodName, subList);
		return subList;
	}
	
	/**
	 * Runs once after construction. An empty subscription list returns before any JNDI lookup, and
	 * a failed WorkManager lookup abandons every subscriber, because nothing can be started
	 * without it.
	 */
	@PostConstruct
	public void startAllSubscribers()
	{
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "startAllSubscribers");
		
		ArrayList<SubscribePOJO> subList = getSubList();
		if (0==subList.size())
		{
			CFReason.SUB_INFO_EMPTY_SUBSCRIBE_LIST.log(logger, CLS, "startAllSubscribers");
			logger.exiting(CLS, "startAllSubscribers");
			return;
		}
		try
		{
			workManager = null;
			workManager = (WorkManager)new InitialContext().lookup(jndiWorkManagerName);
		} catch (NamingException e3)
		{
			CFException fe = new CFException(CFReason.SUB_ERROR_NAMING_EX, new Object[]{jndiWorkManagerName}, e3);
			fe.log(logger, CLS, "startAllSubscribers");
			logger.exiting(CLS, "startAllSubscribers");
			return;
		}

		// Each row is handled on its own: an invalid name is skipped with continue, and any
		// exception is caught inside the loop. One bad subscription therefore never stops the rows
		// after it.
		Iterator<SubscribePOJO> itr2 = subList.iterator();
		while (itr2.hasNext())
		{
			SubscribePOJO aSub = itr2.next();
			final long subscribeId = aSub.getSubscribe_id();
			final String subscribe_target = aSub.getSubscribe_target();
			// A null name, an empty name, or one containing a space is rejected before reflection.
			// For example, "com.x.My Sub" is logged and skipped.
			if (null==subscribe_target || subscribe_target.length()<1 || subscribe_target.contains(" "))
			{
				CFReason.SUB_ERROR_INVALID_CLASSNAME.log(new String[]{subscribeId+",className="+subscribe_target}, logger, CLS, "startAllSubscribers");
				continue;
			}
			final long subscribeIdCopy = aSub.getSubscribe_id();
			try
			{
				AbstractSubscriber xclass = null;
				if (logger.isLoggable(Level.FINEST))
					logger.logp(Level.FINEST, CLS, "startAllSubscribers", "about to load/instantiate class=("+subscribe_target+")");
				
				 // Requires a public no-argument constructor. A class that is not an
				 // AbstractSubscriber fails the cast with ClassCastException.
				 // NoSuchMethodException and InvocationTargetException, which are not caught
				 // separately, end in the Throwable handler.
				 xclass = (AbstractSubscriber)Class.forName(subscribe_target).getConstructor().newInstance();

				xclass.setParamWrapper(new SubscriberParams(aSub));
				xclass.setIListener(new SubscribeListener(aSub));
				if (logger.isLoggable(Level.FINEST))
					logger.logp(Level.FINEST, CLS, "startAllSubscribers", "about to start class=("+subscribe_target+")");
				
				// The subscriber instance itself is the unit of work, so it runs on a WorkManager
				// thread while this method continues with the next row.
				WorkItem workItem = workManager.startWork(xclass);
				CombinedSubscriberWorkItemInfo subInfo = new CombinedSubscriberWorkItemInfo(xclass, workItem, true);
				// Stored only after startWork returns, so a failed start leaves no map entry and
				// the id can be started later through startSubscriber.
				subscriberMap.put(aSub.getSubscribe_id(), subInfo);
			}catch (ClassCastException e)
			{
				CFReason.SUB_ERROR_CLASS_CAST_EX.log(new Object[]{subscribeIdCopy+",className="+subscribe_target}, e, logger, CLS, "startAllSubscribers");
			}
			catch (ClassNotFoundException e)
			{
				CFReason.SUB_ERROR_CLASS_NOT_FOUND_EX.log(new Object[]{subscribeIdCopy+",className="+subscribe_target}, e, logger, CLS, "startAllSubscribers");
			}
			catch (IllegalArgumentException e)
			{
				CFReason.SUB_ERROR_ILLEGAL_ARG_EX.log(new Object[]{subscribeIdCopy+",className="+subscribe_target}, e, logger, CLS, "startAllSubscribers");
			}
			catch (IllegalAccessException e)
			{
				CFReason.SUB_ERROR_ILLEGAL_ACCESS_EX.log(new Object[]{subscribeIdCopy+",className="+subscribe_target}, e, logger, CLS, "startAllSubscribers");
			}
			catch (WorkException e)
			{
				// Unlike the other handlers, this one wraps the error in a CFException and logs
				// only the class name.
				CFException fe = new CFException(CFReason.SUB_ERROR_WORK_ITEM_EX, new String[]{subscribe_target}, e);
				fe.log(CLS, "startAllSubscribers");
			}
			catch (InstantiationException e)
			{
				CFReason.SUB_ERROR_INSTANTIATE_RESOURCE_EX.log(new Object[]{subscribeIdCopy+",className="+subscribe_target}, e, logger, CLS, "startAllSubscribers");

			}
			catch (Throwable e)
			{
				CFReason.SUB_ERROR_THROWABLE_EX.log(new Object[]{subscribeIdCopy+",className="+subscribe_target}, e, logger, CLS, "startAllSubscribers");
			}
		}
	}	
	

	/**
	 * Calls release() on every entry still flagged as running. An exception from one release() is
	 * logged and the loop moves on, so every remaining subscriber still gets its call. Entries are
	 * not removed here.
	 */
	@PreDestroy
	public void shutdownSubscribeEJB() {
		Iterator<CombinedSubscriberWorkItemInfo> itrInfo = subscriberMap.values().iterator();
		while (itrInfo.hasNext())
		{
			CombinedSubscriberWorkItemInfo info = itrInfo.next();
			CFReason.SUB_INFO_TERMINATING.log(new String[]{info.sub.getParamWrapper().getSubscribePOJO().getSubscribe_target()}, logger, CLS, "shutdownSubscribeEJB");
			if (info.is_running)
			{
				long subscriberId = info.sub.getSubscriberId();
				try
				{
					info.sub.release();
				}
				catch (Throwable e)
				{
					String msg = "Subscriber id="+subscriberId+" threw an exception when it's release() method was invoked.";
					CFReason.SUB_ERROR_FATAL.log(new Object[]{msg}, e, logger, CLS, "shutdownSubscribeEJB");
				}
			}
		}
	}


	/**
	 * Checks run in a fixed order before release() is called: no map entry, then the framework's
	 * running flag, then the WorkItem status reported by the WorkManager. Each failed check
	 * returns its own 409 reason.
	 */
	public CFReason stopSubscriber(Long subscriberId) throws RestException {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, "stopSubscriber", subscriberId);
		
		CombinedSubscriberWorkItemInfo info = subscriberMap.get(subscriberId);
		if (null==info)
		{
			logger.fine("subscriber="+subscriberId+" is not a running subscriber");
			CFReason.SUB_ERROR_409_ALREADY_STOPPED.log(new Object[]{subscriberId}, logger, CLS, "stopSubscriber");
			return CFReason.SUB_ERROR_409_ALREADY_STOPPED;
		}
		
		if (!info.is_running)
		{
			logger.fine("subscriber="+subscriberId+" is not running per Subscribe Framework");
			CFReason.SUB_ERROR_409_ALREADY_EXITED.log(new Object[]{subscriberId+",(Framework)"}, logger, CLS, "stopSubscriber");
			return CFReason.SUB_ERROR_409_ALREADY_EXITED;
		}
		
		// status 3 means the work item has started and is still running
		if ((3 != info.workItem.getStatus()))	
		{
			// The work has already ended on the WorkManager side (for example, status 4,
			// completed), so the stale entry is dropped to let startSubscriber start this id
			// again.
			subscriberMap.remove(subscriberId);
			logger.fine("subscriber="+subscriberId+" is not running per WebSphere");
			CFReason.SUB_ERROR_409_ALREADY_EXITED.log(new Object[]{subscriberId+",(WebSphere)"}, logger, CLS, "stopSubscriber");
			return CFReason.SUB_ERROR_409_ALREADY_EXITED;
		}
		
		logger.fine("calling release() for subscriber="+subscriberId);
		try
		{
			info.sub.release();
		}
		catch (Throwable e)
		{
			String msg = "Subscriber id="+subscriberId+" threw an exception when it's release() method was invoked.";
			CFReason.SUB_ERROR_FATAL.log(new Object[]{msg}, e, logger, CLS, "stopSubscriber");
			// On a failed release() the entry stays in the map, so a later stop call reaches
			// release() again.
			return CFReason.SUB_ERROR_FATAL;
		}
		// Removing the entry after a successful release() frees the id for startSubscriber.
		subscriberMap.remove(subscriberId);
		logger.exiting(CLS, "stopSubscriber");
		return CFReason.SUB_OK;
	}


	/**
	 * Returns one entry per map record, with the raw numeric WorkItem status as the description.
	 * An empty map gives an empty list, and the order follows HashMap iteration.
	 */
	@Override
	public List<GenericTypePOJO> getAllStatus() {
		List<GenericTypePOJO> result = new ArrayList<GenericTypePOJO>();
		
		Iterator<CombinedSubscriberWorkItemInfo> itrInfo = subscriberMap.values().iterator();
		while (itrInfo.hasNext())
		{
			CombinedSubscriberWorkItemInfo info = itrInfo.next();
			GenericTypePOJO pojo = new GenericTypePOJO();
			// The id comes from the subscriber object, not from the map key.
			pojo.setId(info.sub.getSubscriberId());
			pojo.setDescription(info.workItem.getStatus()+"");
			result.add(pojo);
		}
		return result;
	}
	
	/**
	 * Maps the WorkItem status codes 1 to 4 to words; any other value, such as 0, yields
	 * "unknown".
	 */
	private String toHumanReadableStatus(int status)
	{
		switch (status)
		{
			case 1:
				return "accepted";
			case 2:
				return "rejected";
			case 3:
				return "started";
			case 4:
				return "completed";
			default:
				return "unknown";
		}
	}

	/**
	 * Returns null when the id has no map entry, whether it was never started or has been stopped.
	 * The description carries the readable status, the stereotype carries the raw number, and the
	 * name carries the class name.
	 */
	@Override
	public GenericTypePOJO getStatus(Long subscriberId) {
		GenericTypePOJO result = null;
		CombinedSubscriberWorkItemInfo info = subscriberMap.get(subscriberId);
		if (null != info)
		{
			result = new GenericTypePOJO();
			result.setId(info.sub.getSubscriberId());
			result.setDescription(toHumanReadableStatus(info.workItem.getStatus()));
			result.setStereotype(info.workItem.getStatus()+"");
			result.setName(info.sub.getParamWrapper().getSubscribePOJO().getSubscribe_target());
		}
		return result;
	}


	/**
	 * Steps in order: reject an id already in the map, load its row by id, return 404 if no row
	 * exists, look up the WorkManager, validate the class name, then instantiate and start. SUB_OK
	 * is returned only after the map entry is stored.
	 */
	public CFReason startSubscriber(Long subscriberId) {
		final String m = "startSubscriber";
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLS, m, new Object[]{subscriberId});
		
		// Used only to build fine-level log text; it never reaches the caller.
		String msg = "";
		CombinedSubscriberWorkItemInfo info = subscriberMap.get(subscriberId);
		if (null != info)
		{
			// running
			String subTgt = info.sub.getParamWrapper().getSubscribePOJO().getSubscribe_target();
			msg = "The attempt to start subscriber sub_id="+subscriberId+", class name="+subTgt+" is being rejected as there is already a ";
			msg += "subscriber running with that id. Create a new subscriber if you want to run a second instance";
			logger.fine(msg);
			CFReason.SUB_ERROR_409_ALREADY_STARTED.log(new Object[]{subscriberId}, logger, CLS, m);
			return CFReason.SUB_ERROR_409_ALREADY_STARTED;
		}
		SubscribePOJO aSub = null;
		try {
			aSub = SubscribeDAO.getBySubscribeId(subscriberId);
		} catch (DAOException e1) {
			msg ="DAOException: subscriber="+subscriberId+" is not a known subscriber";
			logger.fine(msg);
			CFReason.SUB_ERROR_DAO_EX.log(new Object[]{subscriberId}, logger, CLS, m);
			return CFReason.SUB_ERROR_DAO_EX;
		} catch (DAOInputException e2) {
			msg ="DAOInputException: subscriber="+subscriberId+" is not a known subscriber";
			logger.fine(msg);
			CFReason.SUB_ERROR_DAO_INPUT_EX.log(new Object[]{subscriberId}, logger, CLS, m);
			return CFReason.SUB_ERROR_DAO_INPUT_EX;
		}
		
		if (null==aSub)
		{
			msg = "NullSub: subscriber="+subscriberId+" is not a known subscriber";
			logger.fine(msg);
			CFReason.SUB_ERROR_404_SUB_ID_NOT_FOUND.log(new Object[]{subscriberId}, logger, CLS, m);
			return CFReason.SUB_ERROR_404_SUB_ID_NOT_FOUND;
		}
		else
		{
			final String subscribe_target = aSub.getSubscribe_target();
			
			try
			{
				workManager = null;
				workManager = (WorkManager)new InitialContext().lookup(jndiWorkManagerName);
			} catch (NamingException e3)
			{
				CFReason.SUB_ERROR_NAMING_EX.log(new Object[]{jndiWorkManagerName}, logger, CLS, m);
				logger.exiting(CLS, m);
				return CFReason.SUB_ERROR_NAMING_EX;
			}
			
			// The same class-name rule as at startup, applied here only after the JNDI lookup has
			// succeeded.
			if (null==subscribe_target || subscribe_target.length()<1 || subscribe_target.contains(" "))
			{
				msg = "Subscriber id="+subscriberId+" has invalid classname=("+subscribe_target+"). No spaces allowed, etc...";
				logger.fine(msg);
				CFReason.SUB_ERROR_INVALID_CLASSNAME.log(new Object[]{subscriberId}, logger, CLS, m);
				return CFReason.SUB_ERROR_INVALID_CLASSNAME;
			}

			
			try
			{
				AbstractSubscriber xclass = null;
				if (logger.isLoggable(Level.FINEST))
					logger.logp(Level.FINEST, CLS, m, "about to load/instantiate class=("+subscribe_target+")");
				
				xclass = (AbstractSubscriber)Class.forName(subscribe_target).getConstructor().newInstance();

				xclass.setParamWrapper(new SubscriberParams(aSub));
				xclass.setIListener(new SubscribeListener(aSub));
				if (logger.isLoggable(Level.FINEST))
					logger.logp(Level.FINEST, CLS, m, "about to start class=("+subscribe_target+")");
				
				WorkItem workItem = workManager.startWork(xclass);
				CombinedSubscriberWorkItemInfo subInfo = new CombinedSubscriberWorkItemInfo(xclass, workItem, true);
				// Stored under the row's own id, the same key that later stop and status calls
				// look up.
				subscriberMap.put(aSub.getSubscribe_id(), subInfo);
			}catch (ClassCastException e)
			{
				CFReason.SUB_ERROR_CLASS_CAST_EX.log(new Object[]{subscriberId}, logger, CLS, m);
				return CFReason.SUB_ERROR_CLASS_CAST_EX;
			}
			catch (ClassNotFoundException e)
			{
				CFReason.SUB_ERROR_CLASS_NOT_FOUND_EX.log(new Object[]{subscriberId}, logger, CLS, m);
				return CFReason.SUB_ERROR_CLASS_NOT_FOUND_EX;
			}
			catch (IllegalArgumentException e)
			{
				CFReason.SUB_ERROR_ILLEGAL_ARG_EX.log(new Object[]{subscriberId}, logger, CLS, m);
				return CFReason.SUB_ERROR_ILLEGAL_ARG_EX;
			}
			catch (IllegalAccessException e)
			{
				CFReason.SUB_ERROR_ILLEGAL_ACCESS_EX.log(new Object[]{subscriberId}, logger, CLS, m);
				return CFReason.SUB_ERROR_ILLEGAL_ACCESS_EX;
			}
			catch (WorkException e)
			{
				CFReason.SUB_ERROR_WORK_ITEM_EX.log(new Object[]{subscriberId}, logger, CLS, m);
				return CFReason.SUB_ERROR_WORK_ITEM_EX;
			}
			catch (InstantiationException e)
			{
				CFReason.SUB_ERROR_INSTANTIATE_RESOURCE_EX.log(new Object[]{subscriberId}, logger, CLS, m);
				return CFReason.SUB_ERROR_INSTANTIATE_RESOURCE_EX;
			}
			catch (Throwable e)
			{
				CFReason.SUB_ERROR_THROWABLE_EX.log(new Object[]{subscriberId}, logger, CLS, m);
				return CFReason.SUB_ERROR_THROWABLE_EX;
			}
			return CFReason.SUB_OK;
		}
	}	
	
	/**
	 * Pairs a started subscriber instance with the WorkItem the WorkManager returned for it. Both
	 * creation sites pass true for is_running.
	 */
	private class CombinedSubscriberWorkItemInfo  {
		private AbstractSubscriber sub;
		private boolean is_running;
		WorkItem workItem;
		
		public CombinedSubscriberWorkItemInfo(AbstractSubscriber sub, WorkItem workItem, boolean is_running)
		{
			this.sub = sub;
			this.is_running = is_running;
			this.workItem = workItem;
		}
	}
}
