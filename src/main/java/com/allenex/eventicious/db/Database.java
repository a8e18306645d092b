package com.allenex.eventicious.db;

/**
 * The DAO interfaces of EventDao under the name the session screens use for them
 * ({@code Database.SessionDao} is {@code EventDao.SessionDao}).
 */
public interface Database extends EventDao {
}
