package com.galnodor.data.db

/** The app's local database; nothing uses a member of it yet. */
class AppRoomDatabase
