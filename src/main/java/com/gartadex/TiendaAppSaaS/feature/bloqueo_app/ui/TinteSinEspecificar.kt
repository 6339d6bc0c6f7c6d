/*
 * Provides a tint lambda that always returns Color.Unspecified.
 */
package com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui

import androidx.compose.ui.graphics.Color

private val TinteSinEspecificar: () -> Color = { Color.Unspecified }
