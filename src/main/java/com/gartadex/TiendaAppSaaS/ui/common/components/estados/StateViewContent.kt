package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Contenido reutilizable para estados de pantalla sin/con error o lista vacia.
 *
 * Renderiza un estado centrado con icono o ilustracion, titulo, descripcion y
 * acciones opcionales. El contenido se desplaza verticalmente cuando el alto
 * disponible es insuficiente para mantener accesible las acciones.
 *
 * El ancho se limita a [Dimens.stateContentWidth] para evitar lineas de texto
 * excesivamente largas en pantallas grandes.
 *
 * Puede renderizarse directamente o embeberse dentro de estructuras scrollables
 * que forzaban alturas infinitas, como LazyColumn.
 *
 * @param icon Icono vectorial usado cuando no se proporciona ilustracion.
 * @param iconTint Color del icono.
 * @param title Titulo principal del estado.
 * @param description Descripcion corta orientada al usuario.
 * @param illustrationRes Ilustracion opcional. Si se proporciona reemplaza al [icon].
 * @param illustrationSize Tamano de la ilustracion. Sin uso cuando se muestra [icon].
 * @param primaryButtonText Texto del boton primario. Si es null no se muestra.
 * @param onPrimaryClick Accion del boton primario. Si es null no se muestra.
 * @param isRefreshing Indica que hay recargas pendientes y suspende los controles.
 * @param onRefresh Accion secundaria de recarga. Si es null no se muestra.
 * @param containerColor Color de fondo personalizado. Por defecto usa surface.
 */
@Composable
fun StateViewContent(
    icon: ImageVector? = null,
    iconTint: Color = Color.Unspecified,
    title: String? = null,
    description: String? = null,
    modifier: Modifier = Modifier,
    illustrationRes: DrawableResource? = null,
    illustrationSize: Dp = Dimens.stateIllustrationSize,
    primaryButtonText: String? = null,
    onPrimaryClick: (() -> Unit)? = null,
    isRefreshing: Boolean = false,
    onRefresh: (() -> Unit)? = null,
    containerColor: Color? = null,
) {
    val cs = MaterialTheme.colorScheme
    val iconTint = iconTint.takeOrElse { cs.primary }
    val title = title ?: ""
    val description = description ?: ""
    val ty = MaterialTheme.typography

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(containerColor ?: cs.surface)
    ) {
        // Inside an unbounded parent such as LazyColumn, maxHeight is infinite and cannot be used
        // as a minimum height, so the minimum drops to 0 there. Otherwise, heightIn after
        // verticalScroll makes the content at least one viewport tall. It can still grow past that
        // and scroll, so the actions stay reachable. Padding comes last, so it sits inside that
        // minimum height.
        // The scroll is only applied with a bounded height; an unbounded parent already scrolls.
        val scrollState = rememberScrollState()
        val stateModifier = Modifier
            .fillMaxWidth()
            .then(if (constraints.hasBoundedHeight) Modifier.verticalScroll(scrollState) else Modifier)
            .heightIn(min = if (constraints.hasBoundedHeight) maxHeight else 0.dp)
            .padding(Dimens.spaceExtraLarge)

        // Center only works because the column is at least as tall as the viewport. In an
        // unbounded parent it wraps its content instead.
        Column(
            modifier = stateModifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The cap comes before fillMaxWidth, so the column fills the width up to
            // stateContentWidth. In the reverse order it would take the full parent width.
            Column(
                modifier = Modifier
                    .widthIn(max = Dimens.stateContentWidth)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // When an illustration is given, icon and iconTint are ignored.
                if (illustrationRes != null) {
                    // Decorative only: the title and description carry the meaning, so no content
                    // description is set.
                    Image(
                        painter = painterResource(illustrationRes),
                        contentDescription = null,
                        modifier = Modifier.size(illustrationSize)
                    )
                } else if (icon != null) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.stateIconSize),
                        tint = iconTint
                    )
                }

                Spacer(Modifier.height(Dimens.spaceExtraLarge))

                Text(
                    text = title,
                    style = ty.titleMedium,
                    color = cs.onSurface,
                    textAlign = TextAlign.Center
                )

                Spacer(Modifier.height(Dimens.spaceMedium))

                Text(
                    text = description,
                    style = ty.bodyMedium,
                    color = cs.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )

                // The button needs both a text and a click action; if either is null, it and its
                // spacer are skipped.
                if (primaryButtonText != null && onPrimaryClick != null) {
                    Spacer(Modifier.height(Dimens.spaceExtraLarge))
                    // Disabled while isRefreshing so the action cannot fire again before the
                    // pending reload finishes.
                    AppTonalButton(
                        onClick = onPrimaryClick,
                        enabled = !isRefreshing
                    ) { Text(primaryButtonText) }
                }

                if (onRefresh != null) {
                    Spacer(
                        Modifier.height(
                            if (onPrimaryClick == null) Dimens.spaceExtraLarge
                            else Dimens.spaceMedium
                        )
                    )
                    AppTextButton(
                        onClick = onRefresh,
                        enabled = !isRefreshing
                    ) { Text("Reintentar") }
                }
            }
        }
    }
}
