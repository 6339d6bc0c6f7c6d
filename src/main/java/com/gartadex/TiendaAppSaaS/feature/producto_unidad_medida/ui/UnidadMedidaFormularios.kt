/*
 * Compose forms to create and edit a unit of measure, both shown as full-size overlays.
 * `CamposUnidadContenido` is the shared field editor and `PieFormularioUnidad` is the shared
 * footer. Both overlays keep their input in one remembered `CamposUnidad` holder, build a request
 * from it in a local `guardar`, and hand that request to `UnidadMedidaViewModel`. The edit overlay
 * first asks the view model to load the unit, waits for a matching `unidadEnEdicion` and then
 * copies it into the fields. Submission and loading flags come from the view model's `uiState`,
 * and they lock the inputs and footer while work is in progress.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.ActualizarUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.CrearUnidadMedidaRequest
import com.gartadex.TiendaAppSaaS.ui.common.components.fechaCorta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorEncabezado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconoSelectorField

// ─────────────────────────────────────────────────────────────────────
// LÓGICA DE CAMPOS
// ─────────────────────────────────────────────────────────────────────

/** Quita los espacios en blanco, pasa a mayúsculas y trunca a `max` caracteres. */
private fun sinEspacios(v: String, max: Int) =
    v.filterNot { it.isWhitespace() }.uppercase().take(max)

/** Primera letra de cada oración en mayúscula; mantiene el resto como viene. */
private fun mayusculaPorOracionUnidad(v: String): String {
    // Copies the text into a char array so letters can be replaced in place. Only letters chosen
    // by the flag below are changed; every other character is kept as typed, so "KG" stays "KG".
    val c = v.toCharArray()
    // The flag starts true, so the first letter of the whole text is capitalised even if digits or
    // spaces come before it. For example "3 kg por caja" becomes "3 Kg por caja", because '3' and
    // the space are not letters and do not clear the flag.
    var siguiente = true
    for (i in c.indices) {
        // The flag is cleared only after a letter has been capitalised, so any punctuation, spaces
        // or digits between a sentence end and the next word are skipped over.
        if (siguiente && c[i].isLetter()) { c[i] = c[i].titlecaseChar(); siguiente = false }
        // A '.', '!' or '?' re-arms the flag for the next letter. For example "por caja. son 12"
        // becomes "Por caja. Son 12".
        if (c[i] == '.' || c[i] == '!' || c[i] == '?') siguiente = true
    }
    return c.concatToString()
}

// ─────────────────────────────────────────────────────────────────────
// COMPOSABLES PRIVADOS
// ─────────────────────────────────────────────────────────────────────

/** Contenido propio del overlay: textos de ayuda, campos e ícono. Se reusa en crear/editar. */
@Composable
private fun CamposUnidadContenido(
    campos: CamposUnidad,
    bloqueado: Boolean,
    foco: FocusRequester?,
    onElegirIcono: () -> Unit
) {
    // Each field normalises the text on every keystroke before storing it in `campos`. The name is
    // uppercased and cut to 100 characters. The abreviatura goes through `sinEspacios` with a
    // limit of 10, so typing "caja x 12" stores "CAJAX12". The focus requester is attached to the
    // name field only when one is passed in. All inputs are disabled while `bloqueado` is true.
    val cs = AppTheme.colorScheme

    // Orientación sobre el nombre
    AppText(
        text = "Este nombre se usa como referencia general en toda la empresa. " +
            "Procura que sea claro y descriptivo, sin abreviaturas ni diminutivos.",
        style = AppTheme.typography.bodySmall,
        color = cs.onSurfaceVariant
    )

    // NOMBRE
    AppTextField(
        value = campos.nombre,
        onValueChange = { campos.nombre = it.uppercase().take(100) },
        label = "Nombre de la unidad",
        modifier = Modifier
            .fillMaxWidth()
            .then(if (foco != null) Modifier.focusRequester(foco) else Modifier),
        leadingIcon = { AppIcon(icon = AppIcons.straighten, contentDescription = null) },
        enabled = !bloqueado
    )

    // Ayuda de la abreviatura
    AppText(
        text = "La abreviatura se usa en documentos de facturación y en DTEs (Documento Tributario Electrónico).",
        style = AppTheme.typography.bodySmall,
        color = cs.onSurfaceVariant
    )

    // ABREVIATURA
    AppTextField(
        value = campos.abreviatura,
        onValueChange = { campos.abreviatura = sinEspacios(it, 10) },
        label = "Abreviatura",
        placeholder = "Sin espacios, hasta 10 caracteres",
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = { AppIcon(icon = AppIcons.straighten, contentDescription = null) },
        enabled = !bloqueado
    )

    // ── SECCIÓN OPCIONALES ───────────────────────────────────────────
    AppText(
        text = "Otros campos (opcionales)",
        style = AppTheme.typography.labelLarge,
        color = cs.primary
    )

    // The system code field uses `sinEspacios` with a limit of 20, so it can never hold
    // whitespace. The description is sentence-capitalised first and then cut to 500 characters, so
    // capitalisation sees the full typed text.
    AppText(
        text = "El código del sistema sirve para identificaciones internas futuras.",
        style = AppTheme.typography.bodySmall,
        color = cs.onSurfaceVariant
    )

    // CÓDIGO DEL SISTEMA
    AppTextField(
        value = campos.codigo,
        onValueChange = { campos.codigo = sinEspacios(it, 20) },
        label = "Código del sistema",
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = { AppIcon(icon = AppIcons.straighten, contentDescription = null) },
        enabled = !bloqueado
    )

    // DESCRIPCIÓN
    AppTextField(
        value = campos.descripcion,
        onValueChange = { campos.descripcion = mayusculaPorOracionUnidad(it).take(500) },
        label = "Descripción",
        singleLine = false,
        minLines = 3,
        maxLines = 6,
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = { AppIcon(icon = AppIcons.straighten, contentDescription = null) },
        enabled = !bloqueado
    )

    // ÍCONO
    val iconoClave = campos.icono.takeIf { it.isNotBlank() }
    // A blank `icono` is passed as null, so the selector field shows no icon chosen. Clicking the
    // field does not open anything here; it only calls `onElegirIcono`, and each overlay uses that
    // call to show its own dialog.
    IconoSelectorField(
        clave = iconoClave,
        onClick = onElegirIcono,
        modifier = Modifier.fillMaxWidth(),
        enabled = !bloqueado
    )
}

/**
 * Pie fijo del formulario con "Cancelar" y el botón de guardar.
 */
@Composable
private fun PieFormularioUnidad(
    textoGuardar: String,
    enviando: Boolean,
    habilitado: Boolean,
    onCancelar: () -> Unit,
    onGuardar: () -> Unit
) {
    // The footer has no enablement logic of its own: the caller decides `habilitado`, and
    // `enviando` only controls the Cancel button and the spinner.
    val cs = AppTheme.colorScheme

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = Dimens.dialogContentPadding,
                vertical = Dimens.spaceLarge
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
        verticalAlignment = Alignment.Top
    ) {
        // Cancel is disabled while a submission is running, so the overlay cannot be dismissed
        // mid-request from this button.
        AppTextButton(
            onClick = onCancelar,
            enabled = !enviando
        ) { AppText("Cancelar") }

        // While `enviando` is true, the save label is replaced by a 16 dp spinner drawn in
        // `onPrimary`, so it stays visible on the button colour.
        AppButton(
            onClick = onGuardar,
            enabled = habilitado
        ) {
            if (enviando) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = cs.onPrimary,
                    strokeWidth = Dimens.progressStroke
                )
            } else {
                AppText(textoGuardar)
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────
// CREAR
// ─────────────────────────────────────────────────────────────────────

@Composable
fun CrearUnidadMedidaOverlay(
    viewModel: UnidadMedidaViewModel,
    onDismiss: () -> Unit
) {
    // The field holder is remembered for as long as the overlay stays in composition. It survives
    // recomposition and starts empty each time the overlay is shown again.
    val campos = remember { CamposUnidad() }

    // This local flag decides whether the icon dialog below is composed. It is set by the icon
    // field and cleared when the dialog is dismissed or an icon is selected.
    var selectorIcono by remember { mutableStateOf(false) }

    val uiState by viewModel.uiState.collectAsState()
    // `isSubmitting` from the view model drives both field locking and footer state for the whole
    // create flow.
    val enviando = uiState.isSubmitting

    val focoNombre = remember { FocusRequester() }
    // Focus is requested once, when the overlay enters composition. `runCatching` swallows a
    // failed focus request so that the overlay still opens.
    LaunchedEffect(Unit) { runCatching { focoNombre.requestFocus() } }

    // The same save path is used by the footer button and the Ctrl/Cmd+Enter shortcut. The
    // shortcut does not go through the button's `enabled` check, so this guard is what stops an
    // invalid form or a second request while one is in flight.
    fun guardar() {
        if (!campos.valido || enviando) return
        // Mapping from fields to request. Name and abreviatura are trimmed. The code is not
        // trimmed because `sinEspacios` already removed all whitespace, and an empty code becomes
        // null. A description of only spaces trims to "" and becomes null. An empty icon key
        // becomes null.
        val request = CrearUnidadMedidaRequest(
            nombre = campos.nombre.trim(),
            abreviatura = campos.abreviatura.trim(),
            codigoSistema = campos.codigo.ifBlank { null },
            descripcion = campos.descripcion.trim().ifBlank { null },
            icono = campos.icono.ifBlank { null }
        )
        // The overlay does not close itself after this call; the outcome of the create request is
        // left to the view model and whoever observes it.
        viewModel.crearUnidad(request)
    }

    // Ctrl/Cmd + Enter guarda el formulario.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown
                    && event.key == Key.Enter
                    && (event.isCtrlPressed || event.isMetaPressed)
                ) {
                    // Returning true consumes the key event. Because this is a preview handler on
                    // the outer column, it runs before the text fields, so Enter with the modifier
                    // does not also reach the focused field, such as the multi-line description.
                    guardar()
                    true
                } else false
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Encabezado
        AppSelectorEncabezado(
            icono = AppIcons.straighten,
            titulo = "Nueva Unidad"
        )

        // Body scrolleable — scroll SOLO acá.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = Dimens.dialogContentPadding,
                    vertical = Dimens.spaceMedium
                ),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalAlignment = Alignment.Start
        ) {
            // In create mode the inputs are locked only during submission, and the name field
            // receives the focus requester used above.
            CamposUnidadContenido(
                campos = campos,
                bloqueado = enviando,
                foco = focoNombre,
                onElegirIcono = { selectorIcono = true }
            )
        }

        // Pie fijo
        PieFormularioUnidad(
            textoGuardar = "Crear",
            enviando = enviando,
            habilitado = campos.valido && !enviando,
            onCancelar = { if (!enviando) onDismiss() },
            onGuardar = { guardar() }
        )
    }

    // The dialog is composed outside the column so it is drawn over the form. Selecting null
    // clears the icon to "". The dialog subtitle shows the trimmed name, or nothing if the name is
    // blank.
    if (selectorIcono) {
        IconoSelectorDialog(
            iconoActual = campos.icono.takeIf { it.isNotBlank() },
            onDismiss = { selectorIcono = false },
            onSelect = { key ->
                campos.icono = key ?: ""
                selectorIcono = false
            },
            titulo = "Ícono de unidad de medida",
            subtitulo = campos.nombre.trim().takeIf { it.isNotBlank() },
            grupoInicial = "Unidades de medida"
        )
    }
}

// ─────────────────────────────────────────────────────────────────────
// EDITAR
// ─────────────────────────────────────────────────────────────────────

@Composable
fun EditarUnidadMedidaOverlay(
    unidadId: Long,
    viewModel: UnidadMedidaViewModel,
    onDismiss: () -> Unit
) {
    // The colour scheme is read here for the preview card and the status icon, which are drawn
    // outside the shared field editor.
    val cs = AppTheme.colorScheme

    // The fields start empty and are filled by the prefill effect once the requested unit arrives.
    val campos = remember { CamposUnidad() }
    var selectorIcono by remember { mutableStateOf(false) }

    val uiState by viewModel.uiState.collectAsState()
    // The loaded unit is accepted only when its id matches `unidadId`. This way, a unit left over
    // from a previous edit is neither shown nor copied into the fields.
    val unidad = uiState.unidadEnEdicion?.takeIf { it.id == unidadId }
    val enviando = uiState.isSubmitting
    // `bloqueado` is true while loading, while submitting, or while no matching unit is present.
    // It locks the inputs, and it also disables saving through both the button and the shortcut.
    val bloqueado = uiState.isLoadingEdicion || enviando || unidad == null

    // Cargar al entrar
    LaunchedEffect(unidadId) { viewModel.cargarUnidadParaEditar(unidadId) }

    // Pre-rellenar cuando llega
    LaunchedEffect(unidad) {
        // This effect runs whenever `unidad` changes. Each run overwrites whatever the user typed
        // with the loaded values, and null optional values become "" so the text fields always
        // hold a string.
        unidad?.let {
            campos.nombre = it.nombre
            campos.abreviatura = it.abreviatura ?: ""
            campos.codigo = it.codigoSistema ?: ""
            campos.descripcion = it.descripcion ?: ""
            campos.icono = it.icono ?: ""
        }
    }

    // Unlike the create overlay, this check uses `bloqueado`, so saving is also refused while
    // loading or before the unit has arrived.
    fun guardar() {
        if (!campos.valido || bloqueado) return
        // The mapping matches the create request. Values copied from the server go through the
        // same trim and blank-to-null rules as typed values.
        val request = ActualizarUnidadMedidaRequest(
            nombre = campos.nombre.trim(),
            abreviatura = campos.abreviatura.trim(),
            codigoSistema = campos.codigo.ifBlank { null },
            descripcion = campos.descripcion.trim().ifBlank { null },
            icono = campos.icono.ifBlank { null }
        )
        // `unidadId` is used directly as the target; it equals `unidad.id` because of the id check
        // at the top of this overlay.
        viewModel.actualizarUnidad(unidadId, request)
    }

    // Ctrl/Cmd + Enter guarda el formulario.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown
                    && event.key == Key.Enter
                    && (event.isCtrlPressed || event.isMetaPressed)
                ) {
                    // This is the same consumed shortcut as in create mode, and it is still
                    // subject to the `bloqueado` guard inside `guardar`.
                    guardar()
                    true
                } else false
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Encabezado
        AppSelectorEncabezado(
            icono = AppIcons.straighten,
            titulo = "Editar Unidad"
        )

        // Body (maneja loading / error / contenido internamente)
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // The branches are checked in order: loading wins over an error, and an error wins
            // over content. When nothing is loading, there is no error and no matching unit, the
            // body stays empty.
            when {
                uiState.isLoadingEdicion -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The spinner is centred inside the body area only, so the header and
                        // footer stay in place while the unit loads.
                        AppCircularProgressIndicator(modifier = Modifier.size(28.dp))
                    }
                }

                // Retry calls the same load method used on entry, and a successful reload goes
                // through the id check and prefill again.
                uiState.errorEdicion != null -> {
                    ErrorSeccionView(
                        message = uiState.errorEdicion!!,
                        onRetry = { viewModel.cargarUnidadParaEditar(unidadId) },
                        loading = false,
                        modifier = Modifier.padding(Dimens.dialogContentPadding)
                    )
                }

                // The scrollable form is shown only once a unit with the requested id is present.
                unidad != null -> {
                    // Body scrolleable — scroll SOLO acá.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(
                                horizontal = Dimens.dialogContentPadding,
                                vertical = Dimens.spaceMedium
                            ),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Tarjeta de vista previa con el estado de la unidad.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(AppTheme.shapes.large)
                                .background(cs.surfaceVariant)
                                .padding(Dimens.spaceMedium),
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The preview icon comes from the form's current value, so choosing a
                            // new icon updates the card before saving. The name passed alongside
                            // it comes from the loaded unit, not from the edited name field.
                            val iconoPreview = campos.icono.takeIf { it.isNotBlank() }
                            UnidadMedidaLeadingIcon(
                                icono = iconoPreview,
                                nombre = unidad.nombre,
                                modifier = Modifier.size(40.dp)
                            )

                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.spacedBy(4.dp),
                                horizontalAlignment = Alignment.Start
                            ) {
                                Row(
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The active state is shown both by the icon and by its
                                    // colour, `primary` when active and `error` when inactive; it
                                    // is read-only here.
                                    AppIcon(
                                        icon = if (unidad.activo) AppIcons.checkCircle else AppIcons.cancel,
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp),
                                        color = if (unidad.activo) cs.primary else cs.error
                                    )
                                    AppText(
                                        text = if (unidad.activo) "Unidad activa" else "Unidad inactiva",
                                        style = AppTheme.typography.labelMedium,
                                        color = cs.onSurface
                                    )
                                }
                                // A null creation timestamp is replaced by "—" before it is passed
                                // to `fechaCorta`.
                                AppText(
                                    text = "Creada el ${fechaCorta(unidad.creadoEn ?: "—")}",
                                    style = AppTheme.typography.bodySmall,
                                    color = cs.onSurfaceVariant
                                )
                            }
                        }

                        // No focus requester is passed, so the edit form opens without focusing
                        // the name field. The inputs use the wider `bloqueado` flag rather than
                        // only `enviando`.
                        CamposUnidadContenido(
                            campos = campos,
                            bloqueado = bloqueado,
                            foco = null,
                            onElegirIcono = { selectorIcono = true }
                        )
                    }
                }
            }
        }

        // Pie fijo; guardar solo se habilita con la unidad cargada y sin envío en curso.
        PieFormularioUnidad(
            textoGuardar = "Guardar cambios",
            enviando = enviando,
            habilitado = campos.valido && !bloqueado,
            onCancelar = {
                viewModel.cancelarEdicion()
                onDismiss()
            },
            onGuardar = { guardar() }
        )
    }

    // This is the same icon dialog as in create mode, writing into the same `campos.icono` that
    // the preview card reads.
    if (selectorIcono) {
        IconoSelectorDialog(
            iconoActual = campos.icono.takeIf { it.isNotBlank() },
            onDismiss = { selectorIcono = false },
            onSelect = { key ->
                campos.icono = key ?: ""
                selectorIcono = false
            },
            titulo = "Ícono de unidad de medida",
            subtitulo = campos.nombre.trim().takeIf { it.isNotBlank() },
            grupoInicial = "Unidades de medida"
        )
    }
}
