package com.allenex.eventicious.api

/**
 * Aggregate of every service client; createApiServices returns the ApiFacade implementation of it.
 */
interface ApiServices {
    fun getAttendees(): AttendeeService
    fun getProfile(): ProfileService
    fun getServerTime(): ServerTimeService
    fun getSurveys(): SurveyService
    fun getQuestions(): QuestionService
    fun getMobileApiSettings(): MobileApiSettings
    fun getMessages(): MessageService
    fun getNotifications(): NotificationService
    fun getFileUploads(): FileUploadService
    fun getMeetings(): MeetingService
    fun getHttpClient(): HttpClient
    fun getMaps(): MapService
    fun getTags(): TagService

    // The names the screens ask for some of the same services by.
    fun getEventApi(): EventApi2

    fun eventsApi(): EventApi2 = getEventApi()

    val profileService: ProfileService
        get() = getProfile()

    fun getTranslationsApi(): TranslationsApi = getHttpClient()

    fun getFileUploadService(): FileUploadService = getFileUploads()
}

/**
 * The favorites client, under the name the aggregate gives it.
 */
typealias MessageService = FavoritesApi2

/**
 * The event list and event content client, under the name the aggregate gives it.
 */
typealias NotificationService = EventApi2

/**
 * The client of plain files (HEAD checks and downloads), under the name the aggregate gives it.
 */
typealias HttpClient = TranslationsApi
