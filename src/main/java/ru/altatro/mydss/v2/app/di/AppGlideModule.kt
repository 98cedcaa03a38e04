package ru.altatro.mydss.v2.app.di

import com.bumptech.glide.module.AppGlideModule as a_2

/**
 * Declares nothing of its own; all behaviour comes from a_2.
 */
class AppGlideModule : a_2()
