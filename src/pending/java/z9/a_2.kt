package z9

interface a_2 {

    /**
     * Nothing is cached here; each call goes through get() again.
     */
    fun b(): y9.a_2 {
        return ma.b_2.a().get()
    }
}
