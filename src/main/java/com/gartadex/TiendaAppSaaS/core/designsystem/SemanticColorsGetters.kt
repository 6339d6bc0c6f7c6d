/*
 * Exposes the semantic colors through getter-style calls, both as a function taking a ColorScheme
 * and as a ColorScheme extension. Only the success and warning-accent colors have the extension
 * form.
 */
package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/*
 * Los colores semanticos de SemanticColors.kt por su nombre de getter, tal como los llaman las
 * pantallas: `getSuccessGreen(cs)` o `cs.getSuccessGreen()`.
 */

@Composable
fun getSuccessGreen(cs: ColorScheme): Color = cs.successGreen

/**
 * Both forms compile to a static getSuccessGreen(ColorScheme), so the extension needs its own JVM
 * name. Kotlin callers still write cs.getSuccessGreen().
 */
@JvmName("getSuccessGreenDe")
@Composable
fun ColorScheme.getSuccessGreen(): Color = successGreen

@Composable
fun getSuccessGreenContainer(cs: ColorScheme): Color = cs.successGreenContainer

@JvmName("getSuccessGreenContainerDe")
@Composable
fun ColorScheme.getSuccessGreenContainer(): Color = successGreenContainer

@Composable
fun getWarningAccent(cs: ColorScheme): Color = cs.warningAccent

@JvmName("getWarningAccentDe")
@Composable
fun ColorScheme.getWarningAccent(): Color = warningAccent

@Composable
fun getWarningContainer(cs: ColorScheme): Color = cs.warningContainer

@Composable
fun getDangerRed(cs: ColorScheme): Color = cs.dangerRed

fun getFotoProductoFondo(cs: ColorScheme): Color = cs.fotoProductoFondo
