package e0

/** A piece of the controller's screen state. */
class m_2
