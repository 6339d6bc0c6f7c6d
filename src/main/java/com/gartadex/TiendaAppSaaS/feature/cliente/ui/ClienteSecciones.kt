/*
 * Shared building blocks for detail and form panels: a titled card section, a label/value row and
 * a save-error banner. The section and the row accept several alternative parameter names for the
 * same value. Each is resolved with an Elvis chain, so the first non-null alias wins and blank
 * values are not skipped. ErrorGuardado composes nothing for a null or blank message, so callers
 * can pass an optional error without checking it first.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Sección con icono, título y subtítulo sobre su contenido; la usan los paneles de detalle y de
 * formulario (clientes, proveedores, empleados, fuentes…). Los nombres en inglés y los cortos son
 * los que usan algunas pantallas.
 */
@Composable
fun SeccionCliente(
    icon: ImageVector? = null,
    titulo: String = "",
    subtitulo: String? = null,
    modifier: Modifier = Modifier,
    icono: ImageVector? = null,
    title: String? = null,
    subtitle: String? = null,
    descripcion: String? = null,
    sub: String? = null,
    badge: (@Composable () -> Unit)? = null,
    body: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    val imagen = icon ?: icono
    // Aliases resolve in declaration order: icon before icono, and title before titulo. titulo
    // defaults to an empty string, so the title text is never null. The subtitle comes from
    // subtitulo, then subtitle, descripcion and sub.
    val texto = title ?: titulo
    val detalle = subtitulo ?: subtitle ?: descripcion ?: sub
    AppSurface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.spaceLarge),
        color = cs.surfaceContainerLow,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // weight(1f) lets the title column take the leftover width and pushes an optional
            // badge to the end. The icon is skipped when both icon aliases are null.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                if (imagen != null) AppIcon(imagen, contentDescription = null, tint = cs.primary, size = Dimens.iconSize)
                Column(modifier = Modifier.weight(1f)) {
                    AppText(texto, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.titleSmall, color = cs.onSurface)
                    // A blank result is hidden, but a blank alias earlier in the chain still hides
                    // a later non-blank one. For example, subtitulo "" with subtitle "x" shows no
                    // subtitle.
                    if (!detalle.isNullOrBlank()) AppText(detalle, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
                }
                badge?.invoke()
            }
            // body runs before content, and both get the Column scope, so a caller passing both
            // sees body first.
            body?.invoke(this)
            content()
        }
    }
}

/**
 * Fila de dato de un detalle: icono, etiqueta a la izquierda y valor a la derecha. [mono] usa
 * cifras monoespaciadas (montos); [destacado] pone el valor en negrita.
 */
@Composable
fun InfoFila(
    icon: ImageVector? = null,
    label: String = "",
    valor: String? = null,
    valueColor: Color? = null,
    modifier: Modifier = Modifier,
    icono: ImageVector? = null,
    etiqueta: String? = null,
    value: String? = null,
    valorColor: Color? = null,
    color: Color? = null,
    mono: Boolean = false,
    destacado: Boolean = false,
    resaltado: Boolean = false,
    emphasize: Boolean = false,
) {
    val cs = AppTheme.colorScheme
    val imagen = icon ?: icono
    // Any one of destacado, resaltado or emphasize makes the value bold; otherwise it is Medium.
    val fuerte = destacado || resaltado || emphasize
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        if (imagen != null) AppIcon(imagen, contentDescription = null, tint = cs.onSurfaceVariant, size = Dimens.iconSize)
        // The label takes the remaining width so the value sits at the right edge. etiqueta
        // overrides label whenever it is non-null.
        AppText(etiqueta ?: label, modifier = Modifier.weight(1f), style = AppTheme.typography.bodyMedium, color = cs.onSurfaceVariant)
        // A missing value shows an em dash. The colour falls back from valueColor to valorColor,
        // then color, then onSurface, so a null valueColor with color set uses color.
        AppText(
            valor ?: value ?: "—",
            style = AppTheme.typography.bodyMedium,
            color = valueColor ?: valorColor ?: color ?: cs.onSurface,
            fontWeight = if (fuerte) FontWeight.Bold else FontWeight.Medium,
            textAlign = TextAlign.End,
            monospace = mono,
        )
    }
}

/** Aviso de error al guardar un formulario (lo comparten los paneles de formulario). */
@Composable
fun ErrorGuardado(mensaje: String?, modifier: Modifier = Modifier) {
    // Returning before anything else means a null or blank message composes nothing, not even an
    // empty surface.
    if (mensaje.isNullOrBlank()) return
    val cs = AppTheme.colorScheme
    AppSurface(modifier = modifier.fillMaxWidth(), shape = RoundedCornerShape(Dimens.spaceMedium), color = cs.errorContainer) {
        Row(
            modifier = Modifier.padding(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppIcon(AppIcons.error, contentDescription = null, tint = cs.onErrorContainer, size = Dimens.iconSize)
            AppText(mensaje, color = cs.onErrorContainer, style = AppTheme.typography.bodyMedium)
        }
    }
}
