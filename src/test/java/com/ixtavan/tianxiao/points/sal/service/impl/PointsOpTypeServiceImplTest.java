/*
 * Checks the points operation type service on a running application: a client sees its own types
 * plus a common type named 系统, only the creating client can rename or delete a type, and a name
 * the client already uses is refused on create. Clients are random ids turned into tokens by the
 * helpers of PointsStudentRecordServiceImplTest, so each test starts with only the common type.
 */
package com.ixtavan.tianxiao.points.sal.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixtavan.tianxiao.points.common.exception.BusinessException;
import com.ixtavan.tianxiao.points.common.model.BaseLoginUser;
import com.ixtavan.tianxiao.points.common.model.IdAndNameDto;
import com.ixtavan.tianxiao.points.sal.service.PointsOpTypeService;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PointsOpTypeServiceImplTest {

    @Autowired
    private PointsOpTypeService service;

    @Test
    void aClientSeesItsOwnTypesAndTheCommonOnesAndRenamesAndDeletesOnlyItsOwn() {
        BaseLoginUser token = PointsStudentRecordServiceImplTest.token(PointsStudentRecordServiceImplTest.random());
        BaseLoginUser other = PointsStudentRecordServiceImplTest.token(PointsStudentRecordServiceImplTest.random());
        // A null id creates a new type; its generated id is then looked up by name in the client's
        // list.
        service.saveOrUpdate(null, "课堂表现", token);
        long id = service.getAll(token).stream().filter(t -> t.getName().equals("课堂表现")).findFirst().get().getId();

        // The other client's rename and delete of this id return without throwing but change
        // nothing, as the two set checks below prove.
        service.saveOrUpdate(id, "改名", other);
        service.del(id, other);
        assertEquals(Set.of("系统", "课堂表现"), names(token));
        // The other client never sees the first client's type, only the common one.
        assertEquals(Set.of("系统"), names(other));

        service.saveOrUpdate(id, "作业", token);
        // Saving the same name twice on the same id is accepted, unlike a repeated name on create
        // in the next test.
        service.saveOrUpdate(id, "作业", token);
        assertEquals(Set.of("系统", "作业"), names(token));
        // After the owner deletes it, only the common type is left.
        service.del(id, token);
        assertEquals(Set.of("系统"), names(token));
    }

    @Test
    void aNameAlreadyUsedInTheClientIsRefused() {
        BaseLoginUser token = PointsStudentRecordServiceImplTest.token(PointsStudentRecordServiceImplTest.random());
        service.saveOrUpdate(null, "迟到", token);
        service.saveOrUpdate(null, "早退", token);

        // Each existing name is refused on create with BusinessException, whichever of the two was
        // added first.
        assertThrows(BusinessException.class, () -> service.saveOrUpdate(null, "迟到", token));
        assertThrows(BusinessException.class, () -> service.saveOrUpdate(null, "早退", token));
        // A sorted list rather than a set, so a duplicate row from a refused create would show up
        // here.
        assertEquals(Arrays.asList("早退", "系统", "迟到"),
                service.getAll(token).stream().map(IdAndNameDto::getName).sorted().collect(Collectors.toList()));
    }

    /**
     * Names of all types visible to the client, with order and duplicates ignored.
     */
    private Set<String> names(BaseLoginUser token) {
        return service.getAll(token).stream().map(IdAndNameDto::getName).collect(Collectors.toSet());
    }
}
