package app.web

/** A lazy initializer bound to the controller; kind is taken as given. */
class ControllerInitializer(val controller: WebAppController, val kind: Int) : () -> WebAppController {
    override fun invoke(): WebAppController = controller
}
