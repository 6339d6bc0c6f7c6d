/*
 * Renders the create and edit form for a bodega as a modal bottom sheet with a top bar, a
 * scrolling body and a pinned footer. The panel keeps no form state. Values come in through
 * `form`, and each edit goes out through `update` as a transform that copies the current state
 * with one field replaced, clearing that field's error where it has one. `esEdicion` turns Código
 * and Tipo into read-only displays and moves the initial focus to Nombre. `guardando` disables the
 * close icon, Cancel, drag and dismiss requests, and shows progress on both Save buttons.
 * `bloqueado` disables only the editable inputs, while `puedeConfirmar` gates the two Save
 * buttons, both of which call `onConfirmar`.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.bodega.model.TipoBodega
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * The panel only reads `guardando`; whatever code runs the save has to set it for the lock and
 * spinners to appear. `update` receives a function rather than a new state, so the caller applies
 * it to whatever state it currently holds.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BodegaFormPanel(
    esEdicion: Boolean,
    form: BodegaFormState,
    bloqueado: Boolean,
    focoInicial: FocusRequester,
    update: ((BodegaFormState) -> BodegaFormState) -> Unit,
    puedeConfirmar: Boolean,
    guardando: Boolean,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography

    // Only the returned `sheetState` is used here, and it is passed to ModalBottomSheet below.
    val modal = rememberModalAppStateEffect(enabled = true)

    // While `guardando` is true, dismiss requests such as a scrim tap or back press are dropped
    // before they reach `onCerrar`, and drag gestures are switched off. The caller is therefore
    // never asked to close in the middle of a save.
    ModalBottomSheet(
        onDismissRequest = { if (!guardando) onCerrar() },
        sheetState = modal.sheetState,
        // Lock the sheet while saving so a drag can't dismiss it.
        sheetGesturesEnabled = !guardando,
        modifier = modifier.testTag(BodegaTestTags.SHEET),
        containerColor = cs.surface,
        contentColor = cs.onSurface,
        shape = BottomSheetDefaults.ExpandedShape,
        dragHandle = {
            BottomSheetDefaults.DragHandle(
                color = cs.onSurfaceVariant.copy(alpha = 0.55f),
            )
        },
    ) {
         // The inner Surface fills 96% of the height the sheet offers, so 800dp available gives
         // about 768dp and the form opens nearly full height instead of wrapping its content. It
         // repeats the sheet's expanded shape so the corners line up.
         Surface(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(fraction = 0.96f),
            shape = BottomSheetDefaults.ExpandedShape,
            color = cs.surface,
            tonalElevation = Elevations.Sheet,
            shadowElevation = Elevations.Sheet
        ) {
            // The body modifier fills the remaining space and scrolls vertically with its own
            // remembered scroll state, so the fields can run taller than the room left between the
            // two bars.
            ModalSheetScaffold(
                topBar = {
                    Surface(
                        tonalElevation = Elevations.Level2,
                        shadowElevation = Elevations.Level1,
                        color = cs.surface,
                        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
                    ) {
                        // The title switches on `esEdicion`. The close icon applies the
                        // `guardando` guard twice, once in `enabled` and once inside its click
                        // lambda.
                        AppTopBar(
                            title = {
                                AppText(
                                    if (esEdicion) "Editar bodega" else "Nueva bodega",
                                    style = ty.titleMedium,
                                )
                            },
                            navigationIcon = {
                                AppIconButton(onClick = { if (!guardando) onCerrar() }, enabled = !guardando) {
                                    AppIcon(AppIconRegistry.Close, contentDescription = "Cerrar")
                                }
                            },
                            actions = {
                                FilledTonalButton(
                                    onClick = onConfirmar,
                                    enabled = puedeConfirmar && !guardando,
                                    modifier = Modifier.testTag(BodegaTestTags.SAVE_BUTTON + "_top"),
                                    contentPadding = PaddingValues(horizontal = Dimens.SpaceMedium),
                                ) {
                                    // While saving, the top Save shows a small spinner padded away
                                    // from a "Guardando…" label, so the button still carries text
                                    // while disabled. Its test tag is SAVE_BUTTON plus "_top",
                                    // which lets tests tell it apart from the footer Save that
                                    // uses the bare tag.
                                    if (guardando) {
                                        CircularProgressIndicator(
                                            modifier = Modifier
                                                .padding(end = Dimens.SpaceSmall)
                                                .size(Dimens.IconSmall),
                                            strokeWidth = 2.dp,
                                        )
                                        AppText("Guardando…")
                                    } else {
                                        AppText("Guardar")
                                    }
                                }
                            }
                        )
                    }
                },
                bottomBar = {
                    Surface(
                        modifier = Modifier.fillMaxWidth().imePadding(),
                        tonalElevation = Elevations.Level2,
                        shadowElevation = Elevations.Level1,
                        color = cs.surface,
                    ) {
                        // The footer Surface uses imePadding, which lifts the buttons above the
                        // on-screen keyboard while a field is being edited. Cancel and Save each
                        // get weight 1f, so each takes half the row width minus the SpaceSmall
                        // gap, with a minimum height of 48dp.
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .padding(horizontal = Dimens.SpaceLarge)
                                .padding(bottom = Dimens.ScreenPadding),
                            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Explicit Cancel, same size as Save; disabled while a save is in flight.
                            OutlinedButton(
                                onClick = { if (!guardando) onCerrar() },
                                enabled = !guardando,
                                modifier = Modifier
                                    .weight(1f)
                                    .heightIn(min = 48.dp),
                            ) {
                                AppText("Cancelar")
                            }
                            // The footer Save uses the same rule as the top one, `puedeConfirmar
                            // && !guardando`, so the two buttons always enable and disable
                            // together.
                            Button(
                                onClick = onConfirmar,
                                enabled = puedeConfirmar && !guardando,
                                modifier = Modifier
                                    .weight(1f)
                                    .heightIn(min = 48.dp)
                                    .testTag(BodegaTestTags.SAVE_BUTTON),
                            ) {
                                // While saving, the footer Save shows only a 16dp spinner tinted
                                // onPrimary in place of "Guardar". The button keeps its width
                                // because the weight fixes it, not the label.
                                if (guardando) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(16.dp),
                                        strokeWidth = 2.dp,
                                        color = cs.onPrimary,
                                    )
                                } else {
                                    AppText("Guardar")
                                }
                            }
                        }
                    }
                },
                bodyModifier = Modifier.fillMaxSize().padding(top = Dimens.SpaceMedium, start = Dimens.SpaceMedium, end = Dimens.SpaceMedium)
                    .verticalScroll(rememberScrollState()),
            ) {
                // On create, a short note with an accent bar explains where the warehouse is created.
                if (!esEdicion) {
                    // This note appears only when creating. Modifier order matters here: `clip`
                    // comes first, so both the tinted background and the accent bar drawn behind
                    // the content are cut to the large shape.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(MaterialTheme.shapes.large)
                            .background(cs.secondaryContainer.copy(alpha = 0.28f))
                            .drawBehind {
                                // Accent bar along the leading edge.
                                val barWidth = 3.dp.toPx()
                                // The bar is a vertical line at x = barWidth / 2, so a stroke of
                                // barWidth covers exactly 0 to barWidth. At a density of 2,
                                // barWidth is 6px, the line sits at x = 3 and covers 0 to 6. The
                                // round caps overhang the top and bottom by half the width, and
                                // the earlier clip trims that overhang. The 12dp start padding
                                // keeps the content clear of the 3dp bar.
                                drawLine(
                                    color = AppCyanAlpha.electricCyan.copy(alpha = AppCyanAlpha.cartBarAlpha),
                                    start = Offset(barWidth / 2, 0f),
                                    end = Offset(barWidth / 2, size.height),
                                    strokeWidth = barWidth,
                                    cap = StrokeCap.Round,
                                )
                            }
                            .padding(start = 12.dp, end = 10.dp, top = 10.dp, bottom = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                    ) {
                        // The icon has a null contentDescription, so accessibility services treat
                        // it as decorative and the text beside it carries the message.
                        androidx.compose.material3.Icon(
                            imageVector = AppIcons.Building2,
                            contentDescription = null,
                            tint = cs.primary.copy(alpha = 0.88f),
                            modifier = Modifier.size(Dimens.IconSmall),
                        )
                        // `weight(1f)` gives the text all the width left after the icon, so long
                        // text wraps rather than pushing the icon out of the row.
                        AppText(
                            text = "Se creará la bodega para esta cuenta. Podrás confirmar los datos en el siguiente paso.",
                            style = ty.bodySmall,
                            color = cs.primary,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
                // Every field of the form sits under this single "Datos principales" section.
                Seccion("Datos principales") {
                    // In edit mode Código is read-only and its onValueChange does nothing, so its
                    // value cannot change from this panel. It has no focus requester because focus
                    // goes to Nombre instead.
                    if (esEdicion) {
                        AppTextField(
                            value = form.codigo,
                            onValueChange = {},
                            label = "Código *",
                            modifier = Modifier.fillMaxWidth(),
                            readOnly = true,
                            supportingText = "El código no se puede modificar una vez creada la bodega.",
                            leadingIcon = { AppIcon(AppIconRegistry.ErrorFallback, contentDescription = null, tint = cs.onSurfaceVariant) },
                        )
                    } else {
                        // When creating, each keystroke replaces `codigo` and sets `codigoError`
                        // to null, so a validation message disappears at the first edit and the
                        // example hint returns. `supportingText` shows the error when there is one
                        // and the hint otherwise.
                        AppTextField(
                            value = form.codigo,
                            onValueChange = { v -> update { it.copy(codigo = v, codigoError = null) } },
                            label = "Código *",
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(focoInicial),
                            enabled = !bloqueado,
                            isError = form.codigoError != null,
                            supportingText = form.codigoError ?: "Ejemplo: BOD-01. Identificador único de la bodega.",
                            leadingIcon = { AppIcon(AppIconRegistry.ErrorFallback, contentDescription = null, tint = cs.onSurfaceVariant) },
                        )
                    }

                    // Nombre follows the same pattern with `nombreError`. `focoInicial` is
                    // attached here only in edit mode and to Código only when creating, so in each
                    // mode exactly one field carries the requester.
                    AppTextField(
                        value = form.nombre,
                        onValueChange = { v ->
                            update { it.copy(nombre = v, nombreError = null) }
                        },
                        label = "Nombre *",
                        modifier = Modifier
                            .fillMaxWidth()
                            // In edit mode the Código is read-only, so the initial focus goes to Nombre.
                            .then(
                                if (esEdicion) Modifier.focusRequester(focoInicial) else Modifier
                            ),
                        enabled = !bloqueado,
                        isError = form.nombreError != null,
                        supportingText = form.nombreError ?: "Ejemplo: Tienda Principal, Almacén Central.",
                        leadingIcon = { AppIcon(AppIconRegistry.ErrorFallback, contentDescription = null, tint = cs.onSurfaceVariant) },
                    )

                    // In edit mode the type is shown read-only; on create it is picked with CampoTipo.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                    ) {
                        // The form stores Tipo as a String. The picker writes back the chosen
                        // enum's name, and both the read-only field and the description below turn
                        // that string back into a type with TipoBodega.from before using it.
                        if (esEdicion) {
                            AppTextField(
                                value = TipoBodega.from(form.tipoBodega).label,
                                onValueChange = {},
                                label = "Tipo de bodega",
                                modifier = Modifier.fillMaxWidth(),
                                readOnly = true,
                                supportingText = "El tipo de bodega no se puede cambiar una vez creada.",
                                leadingIcon = { AppIcon(AppIconRegistry.ErrorFallback, contentDescription = null, tint = cs.onSurfaceVariant) },
                            )
                        } else {
                            // Picking a type writes `nuevo.name` into `tipoBodega`. No error is
                            // cleared here because the form shown has no error field for the type.
                            CampoTipo(
                                tipo = form.tipoBodega,
                                enabled = !bloqueado,
                                onChange = { nuevo ->
                                    update { it.copy(tipoBodega = nuevo.name) }
                                },
                            )
                        }
                        // The explanation box appears in both modes and is rebuilt from the
                        // current `tipoBodega` on each recomposition. Picking a different type
                        // while creating therefore swaps the text right away.
                        AppText(
                            text = descripcionTipoBodega(TipoBodega.from(form.tipoBodega)),
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(AppTheme.shapes.large)
                                .background(cs.secondaryContainer.copy(alpha = 0.35f))
                                .padding(horizontal = Dimens.SpaceMedium, vertical = Dimens.SpaceMedium),
                            style = ty.bodySmall,
                            color = cs.onSecondaryContainer,
                        )
                    }

                    // Ubicación — optional location description
                    AppTextField(
                        value = form.ubicacion,
                        onValueChange = { v -> update { it.copy(ubicacion = v) } },
                        label = "Ubicación (opcional)",
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !bloqueado,
                        supportingText = "Ejemplo: Planta baja local 1, Bodega trasera.",
                        leadingIcon = { AppIcon(AppIconRegistry.ErrorFallback, contentDescription = null, tint = cs.onSurfaceVariant) },
                    )

                    // Descripción — optional free-text description
                    AppTextField(
                        value = form.descripcion,
                        onValueChange = { v -> update { it.copy(descripcion = v) } },
                        label = "Descripción (opcional)",
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !bloqueado,
                        singleLine = false,
                        minLines = 2,
                        maxLines = 4,
                        supportingText = "Información adicional que ayude a identificar la bodega.",
                    )
                }
            }
        }
    }
}
