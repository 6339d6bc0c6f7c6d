/*
 * Renders the detail panel for one selected product property inside an elevated card. Everything
 * it shows comes from a PropiedadesUiState snapshot, a permissions object and a callbacks bundle.
 * The panel shows data only when the loaded property's id matches the selected id. Until then it
 * draws a minimal header with either an error view or shimmer placeholders. With data it draws a
 * tinted header with icon, name, reload, a manager-only options menu and close, then a scrolling
 * body of label-value groups built from SeccionHeader, InfoGrupo and InfoFilaPropiedad, plus
 * option values for list-typed properties. The only local state is the menu's open flag, and every
 * user action goes back out through the callbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Panel de detalle de la propiedad seleccionada: definición, comportamiento y, si es de tipo lista,
 * sus opciones ([state.opciones]). Mientras no hay datos muestra un header mínimo + shimmer, o un
 * error si la carga falló.
 */
@Composable
fun PropiedadDetallePanel(
    state: PropiedadesUiState,
    permisos: PropiedadFilaPermisos,
    callbacks: PropiedadDetalleCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // The id check keeps stale data off screen. If the user picks another row while the previous
    // detail is still in state, for example selectedId = 7 while propiedad.id = 3, p becomes null
    // and the loading branch renders instead of the old property.
    val p = state.propiedad?.takeIf { it.id == state.selectedId }

    AppElevatedCard(modifier) {
        Column(Modifier.fillMaxSize()) {
            if (p == null) {
                // Sin datos: header mínimo + shimmer; si la carga falló, vista de error.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceMedium, top = Dimens.spaceLarge, bottom = Dimens.spaceLarge),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppText("Detalle de la propiedad", Modifier.weight(1f), color = cs.onSurface, style = ty.titleLarge, fontWeight = FontWeight.Bold)
                    BotonCerrar(callbacks.onCerrar)
                }
                // An error takes priority over the shimmer. When detalleError is set, the rest of
                // the card becomes the error view, and its primary action reloads through
                // onRecargar.
                if (state.detalleError != null) {
                    ErrorStateView(
                        description = state.detalleError,
                        onPrimaryClick = callbacks.onRecargar,
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Dimens.spaceExtraLarge),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    ) {
                        // Three fixed-height placeholders fill the body until data arrives; their
                        // heights are constants and do not depend on any loaded value.
                        ShimmerBlock(height = 72.dp)
                        ShimmerBlock(height = 120.dp)
                        ShimmerBlock(height = 100.dp)
                    }
                }
            } else {
                // fromWire can yield null, since tipo is used with safe calls below. For an
                // unrecognised wire value the label falls back to the raw p.tipoDato string, and
                // the unit row and list-only rows are hidden.
                val tipo = TipoDatoPropiedad.fromWire(p.tipoDato)
                // estado is a nullable Boolean, and only an explicit false counts as inactive, so
                // null is treated as active. The same rule drives the menu options, the status
                // pill and the Editar footer.
                val activo = p.estado != false
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(cs.secondaryContainer.copy(alpha = .5f))
                        .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceMedium, top = Dimens.spaceLarge, bottom = Dimens.spaceLarge),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        PropiedadLeadingIcon(tipo, boxSize = 48.dp, icono = p.icono)
                        Spacer(Modifier.width(Dimens.spaceSmall))
                        AppText(
                            p.nombre,
                            Modifier.weight(1f),
                            color = cs.onSurface,
                            style = ty.titleLarge,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                        // Reload is disabled while isLoadingDetalle is true, so it cannot be
                        // triggered again until the current load finishes.
                        AppToolbarButton(
                            callbacks.onRecargar,
                            "Recargar",
                            icon = AppIcons.refresh,
                            enabled = !state.isLoadingDetalle,
                        )
                        // The overflow menu exists only for users with the gestionar permission;
                        // users without it see only reload and close.
                        if (permisos.gestionar) {
                            Box(contentAlignment = Alignment.TopStart) {
                                // The open flag is remembered inside this Box, so it resets to
                                // closed whenever the Box leaves composition, for example when the
                                // permission is withdrawn.
                                var abierto by remember { mutableStateOf(false) }
                                AppTooltip("Más opciones") {
                                    AppIconButton(onClick = { abierto = true }) {
                                        AppIcon(imageVector = AppIcons.moreVert, contentDescription = "Más opciones", tint = cs.onSurfaceVariant)
                                    }
                                }
                                // ocupado is true while any state change or usage check is
                                // pending. The pending ids are only checked for null, not compared
                                // with p.id, so an operation on another property also counts.
                                AppDropdownMenu(
                                    expanded = abierto,
                                    onDismiss = { abierto = false },
                                    options = opcionesPropiedad(
                                        activo = activo, permisos = permisos, ocupado = state.cambiandoEstadoId != null || state.verificandoUsoId != null,
                                        onEditar = callbacks.onEditar, onDesactivar = callbacks.onDesactivar,
                                        onReactivar = callbacks.onReactivar, onEliminarFisico = callbacks.onEliminarFisico,
                                    ),
                                )
                            }
                        }
                        BotonCerrar(callbacks.onCerrar)
                    }
                    // Fixed gap between the name row and the pill row, separate from the Dimens
                    // spacing used elsewhere.
                    Spacer(Modifier.height(10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        TipoPill(tipo, p.tipoDato)
                        // The variant pill appears only for an explicit true; null or false hides
                        // it.
                        if (p.generaVariante == true) VariantePill()
                        EstadoPill(activo)
                    }
                }

                // Barra fina bajo el header mientras se recarga el detalle.
                if (state.isLoadingDetalle) {
                    AppLinearProgressIndicator(Modifier.fillMaxWidth())
                }

                // weight(1f) gives this body all the height left between the header and the
                // optional footer, so only the body scrolls and the Editar footer stays pinned.
                // The scroll is applied before padding, so the padding scrolls with the content.
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    // A non-null error can coexist with loaded data, for example when a reload
                    // fails after a first success. The previous property stays visible with an
                    // inline retry section above it, whose loading flag follows isLoadingDetalle.
                    state.detalleError?.let { err ->
                        ErrorSeccionView(message = err, onRetry = callbacks.onRecargar, loading = state.isLoadingDetalle)
                    }

                    SeccionHeader(AppIcons.tune, "Definición", "Tipo de dato y unidad")
                    InfoGrupo {
                        // The icon comes from tipoDatoIcon(tipo), which also receives the possibly
                        // null tipo.
                        InfoFilaPropiedad("Tipo de dato", tipo?.label ?: p.tipoDato, tipoDatoIcon(tipo))
                        // La unidad de medida solo se muestra para los tipos que la usan.
                        if (tipo?.usaUnidad == true) {
                            // A null, empty or whitespace-only unit is shown as a dash rather than
                            // as an empty value.
                            InfoFilaPropiedad("Unidad de medida", p.unidadMedida?.takeIf { it.isNotBlank() } ?: "—", AppIcons.straighten)
                        }
                    }

                    SeccionHeader(AppIcons.tune, "Comportamiento", "Cómo se usa esta propiedad")
                    InfoGrupo {
                        // Like estado, a null esFiltrable reads as "Sí"; only an explicit false
                        // shows "No".
                        InfoFilaPropiedad("Filtrable", if (p.esFiltrable != false) "Sí" else "No", null)
                        if (tipo == TipoDatoPropiedad.LISTA) {
                            // Only an explicit true shows "Sí" here, the opposite default from the
                            // filterable row above.
                            InfoFilaPropiedad("Genera variantes con stock propio", if (p.generaVariante == true) "Sí" else "No", null)
                        }
                    }

                    // Solo para LISTA: el catálogo de valores de la propiedad.
                    if (tipo == TipoDatoPropiedad.LISTA) {
                        // The subtitle count comes from state.opciones.size, so an empty list
                        // shows "0 valores" together with the hint below.
                        SeccionHeader(AppIcons.formatListBulleted, "Opciones", "${state.opciones.size} valores")
                        if (state.opciones.isEmpty()) {
                            AppText("Sin opciones. Edita la propiedad para agregarlas.", color = cs.onSurfaceVariant, style = ty.bodySmall)
                        } else {
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                                // One pill per option, in list order, showing only its valor. The
                                // list is taken from state as is, without filtering by p.id.
                                state.opciones.forEach { opcion ->
                                    PropiedadPill(opcion.valor, cs.secondaryContainer, cs.onSecondaryContainer)
                                }
                            }
                        }
                    }
                }
                // The Editar footer needs both the permission and an active property; for an
                // inactive property it is not rendered at all.
                if (permisos.gestionar && activo) {
                    AppDivider()
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        AppButton(onClick = callbacks.onEditar) {
                            AppText("Editar")
                        }
                    }
                }
            }
        }
    }
}

/** Botón cerrar con tooltip. */
@Composable
private fun BotonCerrar(onCerrar: () -> Unit) {
    // Used by both the loading and the loaded header, so the panel can be closed even when the
    // detail never arrives or fails.
    AppTooltip("Cerrar (Esc)") {
        AppIconButton(onClick = onCerrar) {
            AppIcon(imageVector = AppIcons.close, contentDescription = "Cerrar", tint = AppTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Encabezado con acento de una sección del detalle. */
@Composable
fun SeccionHeader(icono: ImageVector, titulo: String, subtitulo: String) {
    val cs = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // The icon is decorative, with a null contentDescription, because the title text beside it
        // carries the meaning.
        AppIcon(imageVector = icono, contentDescription = null, tint = cs.primary, modifier = Modifier.size(20.dp))
        Column {
            AppText(titulo, color = cs.onSurface, style = AppTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            AppText(subtitulo, color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
        }
    }
}

/** Tarjeta agrupadora de filas etiqueta-valor. */
@Composable
private fun InfoGrupo(content: @Composable ColumnScope.() -> Unit) {
    // content is passed straight through as the Column's ColumnScope lambda, so callers can use
    // column modifiers such as weight. The background comes before the padding, so the tinted
    // shape also covers the padded area.
    Column(
        Modifier
            .fillMaxWidth()
            .background(AppTheme.colorScheme.surfaceContainerLow, AppTheme.shapes.medium)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
        content = content,
    )
}

/** Fila etiqueta + valor opcionalmente con ícono. */
@Composable
private fun InfoFilaPropiedad(etiqueta: String, valor: String, icono: ImageVector? = null) {
    val cs = AppTheme.colorScheme
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // The icon is optional; rows without one start their label at the left edge of the group.
        if (icono != null) {
            AppIcon(imageVector = icono, contentDescription = null, tint = cs.onSurfaceVariant, modifier = Modifier.size(Dimens.smallIconSize))
        }
        // weight(1f) lets the label take all free width, which pushes the value to the right end
        // of the row at its natural width.
        AppText(etiqueta, color = cs.onSurfaceVariant, modifier = Modifier.weight(1f), style = AppTheme.typography.bodyMedium)
        AppText(valor, color = cs.onSurface, style = AppTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}
