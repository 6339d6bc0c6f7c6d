package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.TableChart
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppProgressBar
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

@Composable
private fun PasoArchivo(
    state: ImportacionCatalogoUiState,
    vm: ImportacionCatalogoViewModel,
    buscarHoja: FocusRequester,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
    ) {
        // The error banner sits above both layouts, so it stays visible whether or not a file is
        // already loaded. Closing it goes through the view model.
        state.errorArchivo?.let { AppAvisoBanner(false, mensaje = it, onCerrar = vm::cerrarErrorArchivo, titulo = "No se pudo leer el archivo") }

        if (!state.hayArchivo) {
            // Aún no hay archivo: todo el espacio es una zona grande para soltarlo o buscarlo.
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                ZonaSoltar(modifier = Modifier.widthIn(max = 620.dp).fillMaxWidth(), grande = true) {
                    contenidoZonaGrande(ty = ty, cs = cs, vm = vm, state = state)
                }
            }
        } else {
            // Archivo listo: la zona pasa a ser una barra compacta para cambiarlo, y el resto del
            // alto queda para la hoja.
            ZonaSoltar(modifier = Modifier.fillMaxWidth(), grande = false) {
                contenidoZonaPequena(ty = ty, cs = cs, vm = vm, state = state)
            }

            // Sobre la hoja: la hoja elegida, la fila de encabezados, cuántas columnas hay y
            // cuántas filas traen datos.
            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                // This branch runs only when hayArchivo is true, and the `!!` assumes a loaded
                // book always comes with it. If libro were null here, composition would throw.
                val libro = state.libro!!
                // With a single sheet there is nothing to choose, so the selector is left out and
                // the row starts with the header-row field.
                if (libro.hojas.size > 1) {
                    // Selector de hoja como menú desplegable.
                    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        AppText(
                            text = "Hoja",
                            style = ty.labelMedium,
                            color = cs.onSurfaceVariant,
                        )
                        // Whether the menu is open is local UI state kept by remember, not in the
                        // view model. It is reset to false when the menu is dismissed or when a
                        // sheet is picked.
                        var menu by remember { mutableStateOf(false) }
                        Box {
                            AppToolbarButton(
                                contentDescription = "Elegir hoja",
                                texto = state.hojaActual?.nombre,
                                selected = true,
                                onClick = { menu = true },
                            )
                            AppDropdownMenu(
                                expanded = menu,
                                onDismissRequest = { menu = false },
                                libro.hojas.mapIndexed { i, h ->
                                    AppMenuOption(
                                        texto = h.nombre,
                                        onClick = {
                                            vm.elegirHoja(i)
                                            menu = false
                                        },
                                        seleccionado = i == state.hoja,
                                    )
                                },
                            )
                        }
                    }
                }
                FilaEncabezadosCampo(state = state, vm = vm)
                Dato(rotulo = "Columnas", valor = state.columnas.toString())
                // Before a summary exists, resumen is null and the row shows "0" instead of
                // leaving the value empty.
                Dato(rotulo = "Filas con datos", valor = state.resumen?.total?.toString() ?: "0")
            }

            // weight(1f) gives the preview whatever height remains after the file bar and the
            // summary row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // La indicación sobre la fila de encabezados y la búsqueda en la hoja, encima de
                // la vista previa.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    AppText(
                        text = "La fila con los nombres de las columnas se detecta sola, aunque el reporte traiga títulos arriba. Si no acertó, escribe su número en «Encabezados en la fila».",
                        modifier = Modifier.weight(1f),
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                    // The FocusRequester comes from the caller, so the search field can be focused
                    // from outside this step.
                    BuscarEnHoja(state = state, vm = vm, foco = buscarHoja)
                }
                HojaExcel(
                    state = state,
                    indice = 0,
                    modifier = Modifier.weight(1f),
                    mostrarFila1 = true,
                    resaltadas = state.resaltadasHoja,
                    coincidenciaResaltada = state.coincidenciaActual,
                )
            }
        }
    }
}

/** Zona grande del archivo: icono, instrucciones y los dos caminos (arrastrar o buscar). */
@Composable
private fun ColumnScope.contenidoZonaGrande(
    ty: Typography,
    cs: ColorScheme,
    vm: ImportacionCatalogoViewModel,
    state: ImportacionCatalogoUiState,
) {
    // While the file is being read, the icon and the search button are replaced by progress. This
    // means another file cannot be picked until the read ends.
    val pelando = state.pelando
    if (pelando) {
        AppProgressBar()
        AppText(text = "Leyendo la hoja…", style = ty.bodyMedium, color = cs.onSurfaceVariant, textAlign = TextAlign.Center)
    } else {
        Icon(
            imageVector = Icons.Outlined.CloudUpload,
            contentDescription = null,
            tint = cs.onSurfaceVariant,
            modifier = Modifier.size(40.dp),
        )
        AppText(text = "Sube el reporte del programa", style = ty.titleMedium, color = cs.onSurface, textAlign = TextAlign.Center)
        AppText(
            text = "Suéltalo aquí o búscalo en tu dispositivo.",
            style = ty.bodyMedium,
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        AppButton(
            text = "Buscar archivo",
            leadingIcon = Icons.Outlined.FolderOpen,
            onClick = vm::buscarArchivo,
            modifier = Modifier.fillMaxWidth(),
        )
        AppText(text = ".csv · .txt · .xlsx · .xls", style = ty.labelSmall, color = cs.onSurfaceVariant, textAlign = TextAlign.Center)
    }
}

/** Zona compacta: nombre del archivo y el acceso a cambiarlo (arrastrar otro o buscar otro). */
@Composable
private fun ColumnScope.contenidoZonaPequena(
    ty: Typography,
    cs: ColorScheme,
    vm: ImportacionCatalogoViewModel,
    state: ImportacionCatalogoUiState,
) {
    // The compact bar shows only the reading text, with no progress bar. It also hides the Buscar
    // button while reading, the same as the large zone.
    val pelando = state.pelando
    if (pelando) {
        AppText(text = "Leyendo la hoja…", style = ty.bodyMedium, color = cs.onSurfaceVariant, textAlign = TextAlign.Center)
    } else {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(
                imageVector = Icons.Outlined.TableChart,
                contentDescription = null,
                tint = cs.onSurfaceVariant,
                modifier = Modifier.size(24.dp),
            )
            Spacer(Modifier.width(Dimens.spaceMedium))
            // The weight makes the name column shrink, so a long file name is cut with an ellipsis
            // instead of pushing the Buscar button out of the row.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = state.nombreArchivo ?: "Archivo seleccionado",
                    style = ty.labelLarge,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(text = "Cambiar archivo:", style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
            AppButton(text = "Buscar", onClick = vm::buscarArchivo, variant = AppButtonVariant.SECONDARY)
        }
    }
}
