package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton

// Sección del formulario para el modo de dispositivo: selector de modo, avisos
// y los campos de identificación del dispositivo en modo FIJO.
@Composable
private fun ModoDispositivo(
    form: CajaFisicaFormState,
    esEdicion: Boolean,
    bloqueado: Boolean,
    puedeUsarEsteEquipo: Boolean,
    update: ((CajaFisicaFormState) -> CajaFisicaFormState) -> Unit,
    onUsarEsteEquipo: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(
                "Modo de dispositivo",
                color = cs.onSurface,
                style = ty.titleMedium,
            )
            AppText(
                "Define cómo se vincula la estación con los dispositivos físicos.",
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        // Options compare the literal strings with form.modoDispositivo, so any other stored value
        // leaves none selected. The update lambdas copy from the state handed to them, not from
        // the captured form.
        CampoDesplegable(
            label = "Modo",
            valor = form.modoDispositivo,
            icono = null,
            error = false,
            enabled = !bloqueado,
            opciones = listOf("FLEXIBLE", "FIJO").map { modo ->
                // Etiqueta con la primera letra en mayúscula: "Flexible", "Fijo".
                AppMenuOption(
                    text = modo.lowercase().replaceFirstChar { it.uppercase() },
                    onClick = { update { it.copy(modoDispositivo = modo) } },
                    selected = form.modoDispositivo == modo,
                )
            },
        )
        Nota(
            if (form.esFijo)
                "Modo FIJO: esta estación estará vinculada a un único dispositivo específico."
            else
                "Modo FLEXIBLE: cualquier dispositivo autorizado podrá operar esta estación.",
            cs.surfaceVariant.copy(alpha = 0.4f),
            cs.onSurfaceVariant,
        )
        // Shown only when an edit moves a station away from FIJO while it still had a non-blank
        // bound UUID. A new station, or one never tied to a device, has nothing to unbind and gets
        // no warning.
        if (esEdicion && !form.esFijo &&
            form.modoDispositivoOriginal == "FIJO" &&
            !form.dispositivoUuidOriginal.isNullOrBlank()
        ) {
            AvisoBloque(
                icono = AppIcons.warning,
                titulo = "Atención: el dispositivo anterior quedará inoperable",
                textos = listOf(
                    "Al guardar en modo FLEXIBLE, esta estación desvinculará el dispositivo actual. El dispositivo anterior ya no podrá autenticarse ni operar en esta estación.",
                    "Este cambio se realiza generalmente cuando el dispositivo fue robado, dañado o reemplazado definitivamente.",
                ),
                fondo = cs.errorContainer,
                color = cs.onErrorContainer,
            )
        }
        // Shown on every edit in FLEXIBLE mode, even if the station was already FLEXIBLE. When
        // leaving FIJO it appears together with the warning above.
        if (esEdicion && !form.esFijo) {
            AvisoBloque(
                icono = AppIcons.computer,
                titulo = "Este cambio permite acceso desde cualquier dispositivo",
                textos = listOf(
                    "En modo FLEXIBLE, cualquier dispositivo puede operar esta estación como cajero, siempre que el usuario que inicia sesión sea el mismo que abrió o fue registrado en la apertura de caja activa.",
                    "Si la estación tiene una apertura activa en este momento, el cajero en turno no se verá interrumpido. El cambio afecta únicamente a nuevas sesiones o dispositivos que intenten ingresar después de guardar.",
                ),
                fondo = cs.tertiaryContainer,
                color = cs.onTertiaryContainer,
            )
        }
        // The UUID and name fields exist only in FIJO. Switching to FLEXIBLE hides them, but the
        // mode option only changes modoDispositivo, so the typed values stay in the state.
        if (form.esFijo) {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                Campo(
                    valor = form.dispositivoUuid,
                    onChange = { v -> update { it.copy(dispositivoUuid = v) } },
                    label = "UUID del dispositivo",
                    hint = "Este identificador permite vincular la estación a un dispositivo específico.",
                    error = form.dispositivoUuidError,
                    enabled = !bloqueado,
                    icono = AppIcons.qrCode2,
                )
                // The "use this device" shortcut appears only when the caller allows it. It is
                // disabled by bloqueado, like the fields.
                if (puedeUsarEsteEquipo) {
                    AppTonalButton(
                        onUsarEsteEquipo,
                        enabled = !bloqueado,
                    ) {
                        AppText("Usar este equipo")
                    }
                }
            }
            Campo(
                valor = form.nombreDispositivo,
                onChange = { v -> update { it.copy(nombreDispositivo = v) } },
                label = "Nombre del dispositivo",
                hint = "Ejemplo: Tablet Caja 1, POS Mostrador.",
                error = form.nombreDispositivoError,
                enabled = !bloqueado,
                icono = AppIcons.computer,
            )
        }
    }
}
