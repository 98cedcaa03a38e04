package z9

/**
 * Implementers only have to supply a(); b() keeps its inherited default.
 */
interface b_2 : a_2 {
    fun a(): ia.a_2
}
