package ru.altatro.mydss.v2.app.di

/**
 * Declares nothing of its own; all behaviour comes from Glide's AppGlideModule.
 */
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
