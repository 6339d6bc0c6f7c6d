/*
 * Keeps composable lambdas for a department selector overlay in one object, so each is created
 * once and then reused rather than rebuilt. Two are small pieces, a search icon and a Cancelar
 * label. The other two nest: one lays out a column of sample rows, and the other wraps that column
 * in a surface with the theme's background color. The sample rows pass fixed department data and
 * empty callbacks to DepartamentoListItem.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletonsDepartamentoSelectorOverlay {
    /**
     * No modifier is passed, so this icon keeps the size AppIcon gives it by default, unlike the
     * icons sized by Dimens.smallIconSize in the other overlays.
     */
    val `lambda-943490528`: @Composable () -> Unit =
        @Composable {
            AppIcon(
                icon = AppIcons.search,
                contentDescription = null,
            )
        }

    val `lambda-1394087459`: @Composable RowScope.() -> Unit =
        @Composable {
            AppText("Cancelar")
        }

    val `lambda-421456870`: @Composable () -> Unit =
        @Composable {
            Column(
                modifier =
                    Modifier
                        .padding( Dimens.spaceLarge),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The two fixed departments cover both item states. This one is selected and
                // collapsed and has a description; the next is unselected and expanded, with a
                // null description and activo set explicitly.
                val departamentoSimpleResponse =
                    DepartamentoSimpleResponse(
                        1L,
                        nombre = "FARMACIA",
                        descripcion = "medicamentos"
                    )

                // Every callback is an empty lambda, so taps, expand toggles, adding a
                // subdepartment, edit and delete all do nothing here.
                DepartamentoListItem(
                    departamento = departamentoSimpleResponse,
                    selected = true,
                    expanded = false,
                    canCreateSubdepartamento = true,
                    canDeleteLeafDepartamento = true,
                    onClick = {},
                    onToggleExpand = {},
                    onAgregarSubdepartamento = {},
                    onEdit = {},
                    onDeleteLeaf = {},
                )

                val departamentoSimpleResponse2 =
                    DepartamentoSimpleResponse(
                        2L,
                        nombre = "GENERAL",
                        descripcion = null,
                        activo = true
                    )
                DepartamentoListItem(
                    departamento = departamentoSimpleResponse2,
                    selected = false,
                    expanded = true,
                    canCreateSubdepartamento = true,
                    canDeleteLeafDepartamento = true,
                    onClick = {},
                    onToggleExpand = {},
                    onAgregarSubdepartamento = {},
                    onEdit = {},
                    onDeleteLeaf = {},
                )
            }
        }

    val `lambda-1970690215`: @Composable () -> Unit =
        @Composable {
            // The inner lambda is read only when this one runs during composition, after the whole
            // object is initialized, so the order of the two declarations does not matter.
            AppSurface(
                color = AppTheme.colorScheme.background,
                content = `lambda-421456870`,
            )
        }
}
