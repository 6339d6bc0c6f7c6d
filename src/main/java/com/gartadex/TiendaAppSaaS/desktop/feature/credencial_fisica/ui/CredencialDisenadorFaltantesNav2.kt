package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/** Diseñador de la credencial de [datos]: vista previa, nombre de la plantilla, guardar e imprimir (PDF). */
@Composable
fun CredencialDisenadorDialog(viewModel: CredencialDisenadorViewModel, datos: CredencialDatosBase, onCerrar: () -> Unit) {
    val colorMarca = MaterialTheme.colorScheme.primary.toArgb()
    LaunchedEffect(datos) { viewModel.inicializar(datos, colorMarca) }
    val state by viewModel.uiState.collectAsState()
    AppDialog(onDismissRequest = onCerrar) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("Credencial de ${state.nombre}", style = MaterialTheme.typography.titleMedium)
            CredencialPreview(state.contenido, state.layoutEfectivo, state.colorEfectivo, Modifier.height(320.dp))
            AppTextField(state.nombrePlantilla, viewModel::setNombrePlantilla, label = "Nombre de la plantilla")
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppTextButton(onClick = onCerrar, text = "Cancelar")
                AppOutlinedButton(onClick = viewModel::guardarPlantilla, enabled = !state.guardandoPlantilla) { AppText("Guardar") }
                AppButton(onClick = viewModel::imprimir, text = "Imprimir")
            }
        }
    }
}
