/*
 * Integration test of CasAccountApi against a CAS service. Accounts are posted as forms to the CAS
 * data endpoint whose base URL comes from the "cas" properties. The test builds a small tree under
 * a random prefix: a branch account holding role 6, two children, and two grandchildren under the
 * first child, one of them with status 1. It then checks single lookups, batch lookups and the
 * sub-account listing, filtering by the prefix so that other data in CAS is ignored.
 */
package com.ixtavan.tianxiao.sal.club.cas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtavan.cas.ac.dto.AccountDto;
import com.ixtavan.cas.ac.dto.RoleDto;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CasAccountApiTest {

    /**
     * The club role tag held by two of the accounts, one valid and one with status 1.
     */
    private static final String GOLD = "yunying_jigou_club_gold";

    @Autowired
    private CasAccountApi casAccountApi;

    @Test
    void orgAccountsAndTheirClubRolesComeFromCas() throws Exception {
        String n = String.valueOf(ThreadLocalRandom.current().nextInt(100_000_000, 200_000_000));
        // Roles are posted as comma-separated "id:tag" pairs. The branch account has no parent, so
        // putAccount leaves the parent field out.
        putAccount("branch" + n, null, "0", "6:branch_company");
        putAccount(n + "1", "branch" + n, "0", "101:" + GOLD + ",7:teacher");
        putAccount(n + "2", "branch" + n, "0", "8:teacher");
        putAccount(n + "3", n + "1", "0", "102:yunying_jigou_club_diamond");
        // Same gold role as account 1, but status "1". The assertions below show it is left out of
        // the sub-accounts.
        putAccount(n + "4", n + "1", "1", "101:" + GOLD);

        AccountDto account = casAccountApi.getAccount(n + "1").getAccount();
        assertEquals(n + "1", account.getName());
        // The roles come back in the order they were posted.
        assertEquals(Arrays.asList(GOLD, "teacher"), tags(account));
        // An unknown name gives a null account rather than an exception.
        assertNull(casAccountApi.getAccount(n + "9").getAccount());

        // The unknown name is dropped, and the found accounts keep the request order.
        assertEquals(Arrays.asList(n + "1", n + "2"), casAccountApi.getAccounts(Arrays.asList(n + "1", n + "2", n + "9"))
                .getAccounts().stream().map(AccountDto::getName).collect(Collectors.toList()));

        // below the branch companies (CAS role 6): only valid accounts holding a club role, with those roles
        Map<String, List<String>> club = casAccountApi.getSubAccounts().getAccounts().stream()
                .filter(a -> a.getName().startsWith(n)).collect(Collectors.toMap(AccountDto::getName, this::tags));
        // Only accounts 1 and 3 remain: account 2 holds just a teacher role, and account 4 has
        // status 1.
        assertEquals(2, club.size());
        // The teacher role is filtered out, leaving only the club role.
        assertEquals(Arrays.asList(GOLD), club.get(n + "1"));
        assertTrue(club.containsKey(n + "3"));
    }

    private List<String> tags(AccountDto account) {
        return account.getHasRoles().stream().map(RoleDto::getTag).collect(Collectors.toList());
    }

    /**
     * Only roles is URL-encoded, because it contains ':' and ','. Name and parent go in as they
     * are. Any status other than 200 fails the calling test.
     */
    private static void putAccount(String name, String parent, String status, String roles) throws Exception {
        String form = "name=" + name + "&status=" + status + "&roles=" + URLEncoder.encode(roles, StandardCharsets.UTF_8)
                + (parent == null ? "" : "&parent=" + parent);
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(PropertiesReader.getValue("cas", "cas.api.url") + "/cas/_data/account"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
    }
}
