package web

/** Matches a hidden-items entry by its value: TopicCallback's comparing kinds. */
typealias UrlMatcher = app.web.TopicCallback
