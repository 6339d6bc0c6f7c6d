/*
 * These are the Compose building blocks for a screen that lists the properties assigned to a
 * product category and lets the user add more from a catalog. metaPropiedad builds the one-line
 * subtitle under each property name, and both row composables use it, so assigned and available
 * properties are described the same way. The top bar switches between LISTA mode, which shows a
 * button to start adding, and AGREGAR mode, which shows a confirm button with the selection count.
 * The caller owns the mode, the selection count, the submitting flag and the lock state, and
 * receives every action through callbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadOpcionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconosCatalogo

/** Texto de metadata de una propiedad: "Lista - 2 opciones", "Número - kg", "Texto", … */
internal fun metaPropiedad(tipoDato: String, unidadMedida: String?, cantidadOpciones: Int?): String {
    // Type codes outside the five known ones are shown as they come, so an unrecognised code like
    // "MONEDA" appears as "MONEDA" rather than failing.
    val tipoLabel = when (tipoDato) {
        "TEXTO" -> "Texto"
        "NUMERO" -> "Número"
        "BOOLEANO" -> "Booleano"
        "LISTA" -> "Lista"
        "FECHA" -> "Fecha"
        else -> tipoDato
    }
    // The first matching branch wins. The option count shows only for LISTA with a non-null count,
    // so null options give "Lista" while an empty list gives "Lista - 0 opciones". A unit shows
    // only for NUMERO when it is not blank: ("NUMERO", "kg", null) gives "Número - kg", and
    // ("NUMERO", " ", null) gives "Número". Units passed with other types are ignored.
    return when {
        tipoDato == "LISTA" && cantidadOpciones != null -> "$tipoLabel - $cantidadOpciones opciones"
        tipoDato == "NUMERO" && !unidadMedida.isNullOrBlank() -> "$tipoLabel - $unidadMedida"
        else -> tipoLabel
    }
}

/**
 * The top bar shows back, title and action. In LISTA mode it only calls onAgregarClick, and in
 * AGREGAR mode it only calls onConfirmarAgregar. seleccionCount matters only in AGREGAR mode, and
 * puedeAgregar only in LISTA mode.
 */
@Composable
internal fun AsignarPropiedadesTopBar(
    titulo: String,
    modo: ModoPropiedades,
    seleccionCount: Int,
    isSubmitting: Boolean,
    onBack: () -> Unit,
    onAgregarClick: () -> Unit,
    onConfirmarAgregar: () -> Unit,
    modifier: Modifier = Modifier,
    puedeAgregar: Boolean = true,
) {
    val colorScheme = AppTheme.colorScheme
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.spaceSmall,
                end = Dimens.spaceLarge,
                top = Dimens.spaceSmall,
                bottom = Dimens.spaceSmall,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button is shown in both modes and always calls onBack, so leaving AGREGAR mode
        // is up to the caller.
        AppTooltip(text = "Volver (Esc)") {
            AppIconButton(onClick = onBack) {
                AppIcon(
                    imageVector = AppIcons.arrowBack,
                    contentDescription = "Volver",
                    tint = colorScheme.onSurface,
                )
            }
        }
        // In AGREGAR mode the passed titulo is replaced by a fixed label. The weight(1f) lets the
        // title take the leftover width, which keeps the action at the end and cuts long titles to
        // one ellipsized line.
        AppText(
            text = if (modo == ModoPropiedades.AGREGAR) "Agregar propiedad" else titulo,
            style = AppTheme.typography.titleMedium,
            color = colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 4.dp),
        )
        when (modo) {
            ModoPropiedades.LISTA -> {
                // Starting to add is blocked when the caller forbids it or while a submit is
                // running. Both conditions must hold for the button to be active.
                AppButton(
                    onClick = onAgregarClick,
                    enabled = puedeAgregar && !isSubmitting,
                ) {
                    AppIcon(
                        imageVector = AppIcons.add,
                        contentDescription = null,
                    )
                    AppText(text = "Agregar")
                }
            }
            ModoPropiedades.AGREGAR -> {
                // While submitting, a spinner replaces the confirm button entirely, so it cannot
                // be pressed again until isSubmitting turns false.
                if (isSubmitting) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = Dimens.progressStroke,
                    )
                } else {
                    // The confirm button is disabled with nothing selected. Its label shows the
                    // count only when it is non-zero: 0 gives "Agregar", and 3 gives "Agregar
                    // (3)".
                    AppButton(
                        onClick = onConfirmarAgregar,
                        enabled = seleccionCount > 0,
                    ) {
                        AppText(text = if (seleccionCount == 0) "Agregar" else "Agregar ($seleccionCount)")
                    }
                }
            }
        }
    }
}

/**
 * This row shows one assigned property. locked switches the icon colors to the surfaceVariant pair
 * and swaps the remove button for a "Heredada" badge. enabled only affects the remove button, so
 * it has no effect on locked rows.
 */
@Composable
internal fun PropiedadAsignadaRow(
    propiedad: PropiedadAsignadaResponse,
    locked: Boolean,
    onRemove: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    val colorScheme = AppTheme.colorScheme
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.large)
                .background(
                    if (locked) colorScheme.surfaceVariant else colorScheme.primaryContainer,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // When the catalog lookup for the property's icon name yields null, the generic tune
            // icon is used, so every row shows some icon.
            AppIcon(
                imageVector = IconosCatalogo.obtener(propiedad.icono) ?: AppIcons.tune,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (locked) colorScheme.onSurfaceVariant else colorScheme.onPrimaryContainer,
            )
        }
        Spacer(modifier = Modifier.width(Dimens.spaceMedium))
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = propiedad.nombre,
                style = AppTheme.typography.bodyLarge,
                color = colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The option count is taken from the size of opciones, so a LISTA property whose
            // opciones is null shows only "Lista".
            AppText(
                text = metaPropiedad(propiedad.tipoDato, propiedad.unidadMedida, propiedad.opciones?.size),
                style = AppTheme.typography.bodySmall,
                color = colorScheme.onSurfaceVariant,
            )
        }
        // Locked rows offer no remove action, so onRemove can never be called for them from this
        // row.
        if (locked) {
            Row(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(colorScheme.surfaceVariant)
                    .padding(horizontal = 9.dp, vertical = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                AppIcon(
                    imageVector = AppIcons.lock,
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint = colorScheme.onSurfaceVariant,
                )
                AppText(
                    text = "Heredada",
                    style = AppTheme.typography.labelSmall,
                    color = colorScheme.onSurfaceVariant,
                )
            }
        } else {
            // The content description includes the property name, so screen readers can tell the
            // remove buttons of different rows apart.
            AppTooltip(text = "Quitar") {
                AppIconButton(onClick = onRemove, enabled = enabled) {
                    AppIcon(
                        imageVector = AppIcons.close,
                        contentDescription = "Quitar ${propiedad.nombre}",
                        tint = colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/** Fila seleccionable del catálogo de propiedades. */
@Composable
internal fun PropiedadDisponibleRow(
    propiedad: PropiedadProductoResponse,
    checked: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colorScheme = AppTheme.colorScheme
    // Clicking anywhere on the row toggles it. Because padding comes after clickable in the chain,
    // the padded area is part of the click target too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .appHover()
            .desktopPointer()
            .clickable(onClick = onToggle)
            .padding(horizontal = Dimens.spaceMedium, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // The checkbox ignores the new value it receives and just calls onToggle. A click on the
        // row and a click on the box therefore go through the same single callback.
        AppCheckbox(
            checked = checked,
            onCheckedChange = { onToggle() },
        )
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = propiedad.nombre,
                style = AppTheme.typography.bodyLarge,
                color = colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            AppText(
                text = metaPropiedad(propiedad.tipoDato, propiedad.unidadMedida, propiedad.opciones?.size),
                style = AppTheme.typography.bodySmall,
                color = colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * This is a centered message for when a list has nothing to show. texto lets callers reuse it with
 * other wording, such as for an empty catalog.
 */
@Composable
internal fun EmptyPropiedadesState(
    modifier: Modifier = Modifier,
    texto: String = "Sin propiedades asignadas",
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        contentAlignment = Alignment.Center,
    ) {
        AppText(
            text = texto,
            style = AppTheme.typography.bodyMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * The preview shows the LISTA mode bar and two assigned rows. The first is a removable LISTA
 * property with two options, shown as "Lista - 2 opciones". The second is a locked NUMERO property
 * in kg, shown as "Número - kg" with the inherited badge.
 */
@Preview(name = "Propiedades asignadas", widthDp = 460)
@Composable
private fun PropiedadAsignadaPreview() {
    TiendaAppSaaSTheme {
        AppSurface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceLarge),
        ) {
            Column {
                // In LISTA mode the bar shows the passed title and the Agregar button.
                // seleccionCount is unused there, and puedeAgregar falls back to true.
                AsignarPropiedadesTopBar(
                    titulo = "Asignar propiedades",
                    modo = ModoPropiedades.LISTA,
                    seleccionCount = 0,
                    isSubmitting = false,
                    onBack = {},
                    onAgregarClick = {},
                    onConfirmarAgregar = {},
                )
                HorizontalDivider()
                PropiedadAsignadaRow(
                    propiedad = PropiedadAsignadaResponse(
                        propiedadId = 1,
                        nombre = "Color",
                        tipoDato = "LISTA",
                        icono = "palette",
                        opciones = listOf(PropiedadOpcionResponse(1, valor = "Rojo"), PropiedadOpcionResponse(2, valor = "Azul")),
                    ),
                    locked = false,
                    onRemove = {},
                    enabled = true,
                )
                // Because locked is true, this row shows the badge instead of the remove button,
                // even though enabled is true.
                PropiedadAsignadaRow(
                    propiedad = PropiedadAsignadaResponse(
                        propiedadId = 2,
                        nombre = "Peso",
                        tipoDato = "NUMERO",
                        icono = "scale",
                        unidadMedida = "kg",
                    ),
                    locked = true,
                    onRemove = {},
                    enabled = true,
                )
            }
        }
    }
}
