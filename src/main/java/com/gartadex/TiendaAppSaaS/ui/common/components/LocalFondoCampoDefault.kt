package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.ui.graphics.Color

/** Valor por defecto de LocalFondoCampo: sin color (Color.Unspecified). */
internal object LocalFondoCampoDefault : () -> Color {
    /**
     * Color.Unspecified marks that no field background was provided.
     */
    override fun invoke(): Color = Color.Unspecified
}
