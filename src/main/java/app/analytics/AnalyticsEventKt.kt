package app.analytics

/** The call form SettingFragment uses for [AnalyticsEvent.report]. */
fun AnalyticsEvent.track() = report()
