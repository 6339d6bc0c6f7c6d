package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Contenidos reutilizables de los botones y opciones del diálogo de encuadre de imagen.
 */
private val elegirOtraLambda: @Composable RowScope.() -> Unit = { AppText("Elegir otra") }
/**
 * These are file-level values, so each content lambda is a single instance reused on every
 * recomposition.
 */
private val cancelarDialogoLambda: @Composable RowScope.() -> Unit = { AppText("Cancelar") }
/**
 * Draws nothing, whatever Dp it receives.
 */
private val dpLambda: @Composable (Dp) -> Unit = {}
private val todaLaFotoLambda: @Composable RowScope.() -> Unit = { AppText("Toda la foto") }
private val cancelarFilaLambda: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
}
/**
 * The icon has a null content description because the text beside it already labels the button.
 * The Spacer keeps a medium gap between them.
 */
private val aplicarLambda: @Composable RowScope.() -> Unit = {
    AppIcon(imageVector = AppIcons.crop, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Aplicar")
}
private val centrarLambda: @Composable RowScope.() -> Unit = { AppText("Centrar") }
private val centrarMargenLambda: @Composable RowScope.() -> Unit = {
    AppIcon(imageVector = AppIcons.fitScreen, contentDescription = null)
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Centrar con margen")
}
private val restablecerLambda: @Composable RowScope.() -> Unit = {
    AppText("Restablecer ajustes")
}
/**
 * The BoxScope receiver is needed for matchParentSize, and the circle clip keeps the checkerboard
 * inside a round outline the size of the parent.
 */
private val dameroLambda: @Composable BoxScope.() -> Unit = {
    Damero(modifier = Modifier.matchParentSize().clip(CircleShape))
}
private val ajustarLambda: @Composable RowScope.() -> Unit = { AppText("Ajustar") }
private val llenarLambda: @Composable RowScope.() -> Unit = { AppText("Llenar") }
private val centrarOtroLambda: @Composable RowScope.() -> Unit = { AppText("Centrar") }
private val agregarTextoLambda: @Composable RowScope.() -> Unit = {
    AppIcon(imageVector = AppIcons.add, contentDescription = null)
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Agregar texto")
}
private val cancelarBotonLambda: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
}
