/*
 * Display tile pairing an icon and label with a RecursoUso; formato prints counts as plain
 * integers and other values through formatBytes.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import androidx.compose.ui.graphics.vector.ImageVector

import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.RecursoUso

internal data class RecursoTile(
    val icon: ImageVector,
    val label: String,
    val uso: RecursoUso,
    val esConteo: Boolean, // true = número entero, false = bytes
) {
    fun formato(v: Long): String = if (esConteo) v.toString() else formatBytes(v)
}
