/*
 * Base class for a polling worker thread whose subclasses supply the three monitor hooks. run
 * connects the DBHelper (or the DBClient when a server address is given), calls monitorBegin once
 * per connection, and then calls monitorProcess every nInterval ms. This repeats until setStop is
 * called or monitorProcess returns 100 or more, after which monitorFinish runs and the connection
 * closes.
 */
package cn.quarivan.secutil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public abstract class MonitorThread extends Thread {
	protected Logger log = Logger.getLogger(getClass());	// 使用定义的logger
	protected long lTick = 0;	// 工作周期计数
	/**
	 * Pause after each monitorProcess call, in milliseconds.
	 */
	protected int nInterval = 1000;

	abstract public int monitorBegin() throws Exception;

	abstract public int monitorProcess() throws Exception;

	abstract public int monitorFinish() throws Exception;

	protected boolean dbPool = false;
	protected DBHelper dbClient;

	public MonitorThread(String type, String conn, String svrAddress) {
		if (svrAddress == null) {
			dbClient = new DBHelper(type,conn,log);
		} else
			dbClient = new DBClient(svrAddress);
	}

	public void serverSleep(int seconds) {    // 带退出检查的sleep
		// The stop flag is checked once a second, so a stop request ends the wait within about a
		// second.
		while (seconds>0 && !isStop) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			seconds--;
		}
	}

	public void sleepMs(int nSleepMs) {
		try {
			Thread.sleep(nSleepMs);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 定义退出状态
	private volatile boolean isStop = false;

	public boolean getStop() {
		return isStop;
	}

	public void setStop() {    // 退出线程
		isStop = true;
	}

	/**
	 * Other keys are ignored. DBPool is read again at each reconnect.
	 */
	public void setParam(String key, int nVal) {
		if (key.equals("Interval")) {
			nInterval = nVal;
		}
		if (key.equals("DBPool")) {
			dbPool = nVal>0;
		}
	}

	public void run() {
		int state = 0;
		int res = 0;
		log.info("Starting " + getClass().getName());
		// Only monitorProcess's result can end the loop, because monitorBegin's result is
		// overwritten straight away.
		while (!isStop && res < 100) {
			try {
				if (state == 0) {
					res = dbClient.connectDB(dbPool);
					log.info("connectDB=" + res);
					if ( res < 0) {
						serverSleep(30);
						continue;
					}
					res = monitorBegin();
					state = 1;
				}
				res = monitorProcess();
				if (res < 0) {
					log.error(getClass().getName()+" err,lastSql="+dbClient.getInfo("lastSql"));
					serverSleep(30);
				}
				Thread.sleep(nInterval);
				lTick++;
			} catch (SQLException se) {
				// Resetting state makes the next pass reconnect and call monitorBegin again. Other
				// exceptions keep the current connection.
				state = 0;
				dbClient.closeDB();
				log.error("sql-ex:"+se.getMessage()+dbClient.getInfo("lastSql"));
				serverSleep(30);
			} catch (Exception e) {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				e.printStackTrace(new PrintStream(bo));
				log.error("ex: "+bo.toString());

				serverSleep(30);
			}
		}
		try {
			monitorFinish();
		} catch (Exception e1) {
			log.error("monitorFinish:"+e1.getMessage());
		}
		dbClient.closeDB();
		log.info(getClass().getName() + " exiting.");
	}
}
