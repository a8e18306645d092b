package com.allenex.eventicious.db;

/**
 * The DAO interfaces of EventDao under the name the event screens use for them
 * ({@code Daos.EventInfoDao} is {@code EventDao.EventInfoDao}).
 */
public interface Daos extends EventDao {
}
