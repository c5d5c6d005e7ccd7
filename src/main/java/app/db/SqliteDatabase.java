package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

/**
 * 데이터베이스에 쿼리문을 실행시키는 인터페이스이다.
 */
public interface SqliteDatabase extends Closeable {

    /**
     * 트랜젝션의 수행여부를 나타낸다.
     * @return 트랜젝션 상태
     */
    public boolean inTransaction();

    /**
     * 현재 스레드가 DB 잠금을 가지고 있는지 반환한다.
     * @return 잠금 상태
     */
    public boolean isDbLockedByCurrentThread();

    /**
     * 글로벌 트랜젝션을 시작한다.
     */
    public void beginTransaction();

    /**
     * 글로벌 트랜젝션을 성공으로 표시한다.
     */
    public void setTransactionSuccessful();

    /**
     * 글로벌 트랜젝션을 종료한다.
     */
    public void endTransaction();

    /**
     * SQL문을 사용해서 바로 실행시키는 메소드이다.
     * @param sql SQL문
     */
    public void execSQL(String sql) ;

    /**
     * SQL문을 만들고 난 뒤 값을 설정하고 바로 실행시키는 메소드이다.
     * @param sql SQL문
     * @param bindArgs 값들의 객체 배열
     */
    public void execSQL(String sql, Object[] bindArgs);

    /**
     * DB의 업데이트를 실행한다.
     * @param table 테이블 이름
     * @param initialValues 입력 값들
     * @param whereClause WHERE절
     * @param whereArgs WHERE절에 들어갈인자
     * @param conflictAlgorithm 충돌 시 사용할 알고리즘
     * @return 업데이트 결과를 반환한다.
     */
    public int updateWithOnConflict(String table, int conflictAlgorithm, ContentValues initialValues, String whereClause, Object[] whereArgs);

    /**
     * SQL 구문으로 쿼리 결과를 받는다.
     * @param sql SQL문
     * @return 쿼리 결과를 반환한다.
     */
    public Cursor query(String sql);

    /**
     * 쿼리 객체로 쿼리 결과를 받는다.
     * @param query 쿼리
     * @return 쿼리 결과를 반환한다.
     */
    public Cursor rawQuery(SqliteQuery query);


    /**
     * 취소가 설정된 쿼리 객체로 쿼리 결과를 받는다.
     * @param query 쿼리
     * @return 쿼리 결과를 반환한다.
     */
    public Cursor rawQuery(SqliteQuery query, CancellationSignal cancelationSignal);

    /**
     * 컴파일된 SQL을 생성한다.
     * @param sql SQL문
     * @return 컴파일된 SQL을 반환한다.
     */
    public SqliteStatement compileStatement(String sql);

    /**
     * 첨부된 DB의 정보를 반환한다.
     * @return 첨부된 DB 목록
     */
    public List getAttachedDbs();

    /**
     * 비독점 모드로 트랜젝션을 시작한다.
     */
    public void beginTransactionNonExclusive();

    /**
     * 데이터베이스가 열려 있는지 반환한다.
     * @return 열림 여부
     */
    public boolean isOpen();

    /**
     * DB파일의 경로를 반환한다.
     * @return DB경로
     */
    public String getPath();
    
}
