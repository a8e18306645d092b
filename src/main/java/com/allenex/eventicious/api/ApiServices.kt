package com.allenex.eventicious.api

/**
 * Aggregate of every service client; createApiServices returns the ApiFacade implementation of it.
 */
interface ApiServices {
    val attendees: AttendeeService
    val profile: ProfileService
    val serverTime: ServerTimeService
    val surveys: SurveyService
    val questions: QuestionService
    val mobileApiSettings: MobileApiSettings
    val messages: MessageService
    val notifications: NotificationService
    val fileUploads: FileUploadService
    val meetings: MeetingService
    val httpClient: HttpClient
    val maps: MapService
    val tags: TagService
}
