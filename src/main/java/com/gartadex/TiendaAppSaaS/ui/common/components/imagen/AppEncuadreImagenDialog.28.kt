package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Círculo de color en una celda de la cuadrícula de colores. */
@Composable
private fun BoxScope.CirculoColor(opcion: Int) {
    // Color(Int) reads the option as packed ARGB; matchParentSize fills the cell without affecting
    // its measured size.
    Box(Modifier.matchParentSize().clip(CircleShape).background(Color(opcion)))
}

/** Contenido de la celda "elegir otro color": muestra el color personalizado o el ícono. */
@Composable
private fun BoxScope.IconoElegirOtroColor(personalizado: Int?, cs: ColorScheme) {
    if (personalizado != null) {
        Box(Modifier.matchParentSize().clip(CircleShape).background(Color(personalizado)))
    } else {
        AppIcon(AppIcons.palette, "Elegir otro color", Modifier.align(Alignment.Center), cs.onSurfaceVariant)
    }
}

/** Cuadrícula de colores predefinidos + la celda para elegir un color libre. */
@Composable
private fun FlowRowScope.OpcionesColorTexto(
    color: Int,
    habilitado: Boolean,
    onColor: (Int) -> Unit,
    personalizado: Int?,
    selector: MutableState<Boolean>,
    cs: ColorScheme
) {
    COLORES_TEXTO.forEach { opcion ->
        val aplicarColor = remember(onColor, opcion) { { onColor(opcion) } }
        OpcionColor(
            seleccionado = color == opcion,
            habilitado = habilitado,
            ayuda = null,
            onClick = aplicarColor
        ) { CirculoColor(opcion) }
    }
    // Abre el selector de color libre.
    val abrirSelector = remember {
        {
            selector.value = true
        }
    }
    OpcionColor(
        seleccionado = personalizado != null,
        habilitado = habilitado,
        ayuda = "Elegir otro color",
        onClick = abrirSelector
    ) { IconoElegirOtroColor(personalizado, cs) }
}

/** Etiqueta del botón de confirmar: "Agregar" para un texto nuevo, "Listo" al editar uno existente. */
@Composable
private fun RowScope.BotonConfirmarDialogo(dialogo: DialogoTexto) {
    AppText(if (dialogo.id == null) "Agregar" else "Listo")
}
